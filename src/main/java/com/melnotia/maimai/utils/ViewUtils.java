package com.melnotia.maimai.utils;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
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

    /** Takes the view out of the parent that holds it, if any. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
