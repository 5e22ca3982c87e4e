/*
 * Shows or hides the image and, when its drawable is animatable, starts or stops that drawable in
 * the same call; any other drawable only changes visibility.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that plays its frame animation (an animation-list drawable) while it is shown.
 */
public class FrameAnimationView extends ImageView {

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hiding uses GONE, so the view also gives up its layout space. The drawable is read at call
     * time, so an image set after this call is not started.
     */
    public void setAnimationVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (getDrawable() instanceof Animatable) {
            if (visible) {
                ((Animatable) getDrawable()).start();
            } else {
                ((Animatable) getDrawable()).stop();
            }
        }
    }
}
