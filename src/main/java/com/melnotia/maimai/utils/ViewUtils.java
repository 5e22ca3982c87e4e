package com.melnotia.maimai.utils;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;

/** View helpers. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Stops the image's animation (an animated drawable, or a view animation). */
    public static void stopAnimation(ImageView view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        if (view.getDrawable() instanceof Animatable) {
            ((Animatable) view.getDrawable()).stop();
        }
    }

    /** The view's alpha animated from one value to another. */
    public static ObjectAnimator alphaAnimator(View view, float from, float to, long duration) {
        return ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(duration);
    }
}
