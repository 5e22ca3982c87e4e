/*
 * Declares one callback, onMatrixChanged, that delivers a RectF to its implementer.
 */
package com.melnotia.maimai.oversea.view.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
	void onMatrixChanged(RectF rect);
}
