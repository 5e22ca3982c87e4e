/*
 * Plays a two-stage card flip between two views. fromView turns edge-on, and only when that half
 * ends is it hidden, toView shown and the second half started. So the halves run back to back, and
 * the whole flip takes twice the given duration.
 */
package com.melnotia.maimai.lottery.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class FlipAnimator {

    /**
     * 两个view翻转的动画
     * @param fromView  被翻转的view
     * @param toView    翻转后显示的view
     * @param duration  动画的时长 毫秒
     */
    public static void flip(final View fromView, final View toView, final long duration) {

        final ObjectAnimator flipToBack = ObjectAnimator.ofFloat(fromView, "rotationY", 0, 90);

        // Starts at -90 degrees, so toView turns in from the edge where fromView vanished and
        // settles face-on; the overshoot swings it slightly past 0 before it rests.
        final ObjectAnimator backToFlip = ObjectAnimator.ofFloat(toView, "rotationY", -90, 0);
        backToFlip.setInterpolator(new OvershootInterpolator(2f));

        flipToBack.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fromView.setVisibility(View.GONE);
                backToFlip.setDuration(duration).start();
                toView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        flipToBack.setDuration(duration).start();
    }
}
