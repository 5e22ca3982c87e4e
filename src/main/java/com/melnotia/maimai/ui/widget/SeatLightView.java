/*
 * Draws two expanding, fading circles around the view's centre, driven by a repeating animator
 * that loops a phase from 0 to 1. startWave creates the animator and shows the view. stopWave
 * cancels it and hides the view, and detaching from the window does the same. setSeatLightWave
 * only sets the paint colour, which onDraw reads each frame.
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

import com.melnotia.maimai.net.model.LightWave;
import com.melnotia.maimai.net.model.SeatLightWave;

/**
 * Rings that spread from the seat's edge while its user talks. A plain-colour light wave colours them; other kinds of
 * wave keep the default colour.
 */
public class SeatLightView extends View {
    private static final int RINGS = 2;
    private static final int DEFAULT_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float initRadius;
    private float phase;
    private ValueAnimator animator;

    public SeatLightView(Context context) {
        this(context, null);
    }

    public SeatLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(DEFAULT_COLOR);
    }

    public void setInitRadius(float initRadius) {
        this.initRadius = initRadius;
    }

    public void setWaveStroke(float stroke) {
        paint.setStrokeWidth(stroke);
    }

    public void setSeatLightWave(SeatLightWave wave) {
        int color = DEFAULT_COLOR;
        // Only a pure-type wave whose colour string parses changes the colour; a null wave, any
        // other type or an unparseable string gives white.
        if (wave != null && wave.type == LightWave.TYPE_PURE) {
            try {
                color = Color.parseColor(wave.getValue());
            } catch (RuntimeException e) {
                color = DEFAULT_COLOR;
            }
        }
        paint.setColor(color);
        invalidate();
    }

    public void startWave() {
        // A running animator is kept, so repeated calls don't restart the wave.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        // Each ring travels from the inner to the outer radius in 1500 ms, at a steady rate, until
        // cancelled.
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
        // Call setInitRadius first; with the default of 0, the rings start at the centre.
        setVisibility(VISIBLE);
    }

    public void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the infinite animator from invalidating a detached view.
        stopWave();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing once stopWave has cleared the animator.
        if (animator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // The colour's own alpha is the level each ring fades down from.
        int alpha = Color.alpha(paint.getColor());
        for (int i = 0; i < RINGS; i++) {
            // The rings are half a cycle apart: at phase 0.7, ring 0 is at 0.7 and ring 1 is at
            // 0.2.
            float p = (phase + (float) i / RINGS) % 1f;
            paint.setAlpha((int) (alpha * (1 - p)));
            // The radius grows linearly from initRadius to half the shorter side. With initRadius
            // 40 and a maxRadius of 100, p 0.5 gives a radius of 70 at half the alpha.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, initRadius + (maxRadius - initRadius) * p, paint);
            // Restores the base alpha so the next ring and the next frame start from the same
            // value.
            paint.setAlpha(alpha);
        }
    }
}
