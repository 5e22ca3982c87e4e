package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that skips a frame rather than crash when its bitmap was already recycled. */
public class SafeImageView extends ImageView {

    public SafeImageView(Context context) {
        super(context);
    }

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // "Canvas: trying to use a recycled bitmap"
        }
    }
}
