/*
 * Lets an adapter return the SmoothFragment held at a given position.
 */
package com.melnotia.maimai.ui.widget.smoothbar;

public interface SmoothViewPagerAdapter {
    SmoothFragment getSmoothFragment(int position);
}
