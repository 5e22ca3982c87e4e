/*
 * Pulses a view once: it scales about its centre to 1.5 times its size over 150 ms, then the
 * single reversed repeat brings it back, so the bump takes 300 ms and ends at normal size.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** The combo number grows and shrinks back once. */
public class NumberBumpAnimation {
    public void play(View view) {
        ScaleAnimation bump = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        bump.setDuration(150);
        bump.setRepeatCount(1);
        bump.setRepeatMode(Animation.REVERSE);
        view.startAnimation(bump);
    }
}
