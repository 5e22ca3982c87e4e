/*
 * Floating view contract: attach to or detach from an Activity, set or read its x and y, and read
 * its bottom margin.
 */
package com.melnotia.maimai.floatwindow;

import android.app.Activity;

public interface IFloatingView {

    void attach(Activity activity);

    void detach(Activity activity);

    void updateXY(float x, float y);

    float getX();

    float getY();

    int getBottomMargin();
}
