/*
 * Declares one callback taking the tapped View and float x, y coordinates.
 */
package com.melnotia.maimai.oversea.view.photoview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);

}
