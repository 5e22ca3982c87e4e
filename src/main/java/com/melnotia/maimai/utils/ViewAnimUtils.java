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
        rotate.setRepeatCount(times);
        view.startAnimation(rotate);
    }
}
