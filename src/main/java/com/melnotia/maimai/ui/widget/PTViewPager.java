/*
 * Adds a flag to ViewPager; while it is false, the pager ignores touch entirely and only
 * setCurrentItem moves pages.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be turned off; pages then change only from code. */
public class PTViewPager extends ViewPager {
    private boolean canScroll = true;

    public PTViewPager(Context context) {
        super(context);
    }

    public PTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled keeps the pager from taking drags away from its children.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, the pager consumes no touch, so the event passes up to the parent.
        return canScroll && super.onTouchEvent(ev);
    }
}
