/*
 * FrameLayout subclass that adds no behavior of its own: its three constructors only forward to
 * the matching FrameLayout constructors, so it lays out its children exactly as FrameLayout does.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PkingProgressView extends FrameLayout {
    public PkingProgressView(Context context) {
        super(context);
    }

    public PkingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PkingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
