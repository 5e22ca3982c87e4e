/*
 * Takes a fling's two MotionEvents and velocities, returning a boolean result.
 */
package com.melnotia.maimai.oversea.view.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
