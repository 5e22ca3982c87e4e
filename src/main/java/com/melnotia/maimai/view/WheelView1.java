/*
 * Draws the disc itself in onDraw: equal sectors of a centred circle in two alternating colours,
 * each with its label near the rim along the sector's middle. Spinning animates the View's
 * rotation property, so the drawing never changes while the disc turns. angleOf converts a sector
 * index into the rotation that brings that sector's middle to the top.
 */
package com.melnotia.maimai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A disc cut into one sector per label, sector 0 under the pointer at the top. rotateTo turns it several times and
 * stops with the given sector at the top, then calls onComplete; rotateToIndex puts it there at once.
 */
public class WheelView1 extends View {
    private static final int ROUNDS = 4;
    private static final int[] COLORS = {Color.rgb(0xFF, 0x8F, 0x00), Color.rgb(0xFF, 0xCA, 0x28)};

    private final List<String> labels = new ArrayList<>();
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public WheelView1(Context context) {
        this(context, null);
    }

    public WheelView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public interface OnRotateListener {
        void onComplete();
    }

    public void setRares(List<String> rares) {
        labels.clear();
        if (rares != null) {
            labels.addAll(rares);
        }
        invalidate();
    }

    public void rotateTo(int index, final OnRotateListener listener) {
        // Starts from the current rotation reduced mod 360 so repeated spins do not keep growing
        // the angle; with 8 labels, index 2 ends at 4 * 360 + 247.5 = 1687.5 degrees.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", getRotation() % 360, ROUNDS * 360 + angleOf(index));
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        animator.start();
    }

    /**
     * No animation; the listener is called at once, before any redraw.
     */
    public void rotateToIndex(int index, OnRotateListener listener) {
        setRotation(angleOf(index));
        if (listener != null) {
            listener.onComplete();
        }
    }

    /** The turn that brings sector index's middle to the top. */
    private float angleOf(int index) {
        // Max keeps an empty label list from dividing by zero.
        float sweep = 360f / Math.max(1, labels.size());
        // Example: 4 labels, index 0 gives sweep 90 and 360 - 45 = 315, a clockwise turn of 315
        // degrees that brings sector 0's middle from 45 degrees to the top.
        return 360 - (index * sweep + sweep / 2) % 360;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = labels.size();
        if (count == 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float sweep = 360f / count;
        for (int i = 0; i < count; i++) {
            sectorPaint.setColor(COLORS[i % COLORS.length]);
            // Starting at -90 puts sector 0 at the top, since drawArc measures its angles from the
            // 3 o'clock position.
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, sectorPaint);
            canvas.save();
            // Rotating the canvas about the centre lets each label be drawn at the top and end up
            // along its sector's middle; restore undoes the rotation before the next sector.
            canvas.rotate(i * sweep + sweep / 2, oval.centerX(), oval.centerY());
            // The text's baseline sits a sixth of the disc's size below the top edge.
            canvas.drawText(labels.get(i), oval.centerX(), oval.top + size / 6, textPaint);
            canvas.restore();
        }
    }
}
