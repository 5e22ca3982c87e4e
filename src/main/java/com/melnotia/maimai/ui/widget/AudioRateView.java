/*
 * Draws three white bars whose heights follow a repeating sine wave while an animator runs.
 * startAnimation moves a phase from 0 to 1 every 900 ms and redraws on each step. stopAnimation
 * cancels the animator, resets the phase and redraws the bars at rest. Detaching from the window
 * stops the animation too.
 */
package com.melnotia.maimai.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Three bars that rise and fall while a room or a song is playing. */
public class AudioRateView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public AudioRateView(Context context) {
        this(context, null);
    }

    public AudioRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void startAnimation() {
        // A second start while running is ignored, so only one animator drives the phase.
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars and gaps share the width equally: 3 bars and 2 gaps make 5 slots; e.g. a width of
        // 50 px gives 10 px slots.
        float slot = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            // Heights run from 0.3 to 1.0 of the view, and each bar lags by a third of a cycle.
            // abs(sin(pi·x)) repeats every 1, matching the phase range, so the loop has no jump.
            // E.g. at phase 0, bar 1 is 0.3 + 0.7·sin(pi/3) ≈ 0.906 of the height.
            float level = animator == null ? 0.3f : 0.3f + 0.7f * Math.abs((float) Math.sin(Math.PI * (phase + i / (float) BARS)));
            float left = i * 2 * slot;
            canvas.drawRect(left, getHeight() * (1 - level), left + slot, getHeight(), paint);
        }
    }
}
