package com.melnotia.maimai.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/** Small view animations. */
public final class ViewAnimUtils {
    private ViewAnimUtils() {
    }

    /** Rocks the view by degrees either way around its centre, times over, each swing durationMs. */
    public static void shake(View view, int times, long durationMs, float degrees) {
        RotateAnimation rotate = new RotateAnimation(-degrees, degrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMs);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(times - 1);
        view.startAnimation(rotate);
    }

    /** Rocks the view times over with the usual swing (100 ms, 30 degrees). */
    public static void shake(View view, int times) {
        shake(view, times, 100, 30f);
    }

    /** Turns the view full circles around its centre, times over. */
    public static void rotate(View view, int times) {
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatCount(times - 1);
        view.startAnimation(rotate);
    }
}
