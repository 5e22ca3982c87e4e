package com.melnotia.maimai.utils;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Starts and stops an ImageView's animated drawable (an SVGA movie ...). */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void startAnimation(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public static void stopAnimation(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
