package com.melnotia.maimai.widget.likeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The room's like bubbles: each like rises from the bottom of the view, fading out, and is then removed.
 * The kind of a like (the icon number of an InteractNotify) picks its colour.
 */
public class KsgLikeView extends FrameLayout {
    private static final int[] COLORS = {0xFFFF4081, 0xFFFFC107, 0xFF40C4FF, 0xFF69F0AE, 0xFFB388FF};
    private static final long DURATION = 2000;

    public KsgLikeView(Context context) {
        this(context, null);
    }

    public KsgLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One like of the default kind, as the room plays now and then by itself. */
    public void playAnimation() {
        addLike(0);
    }

    public void addLike(int kind) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(COLORS[Math.floorMod(kind, COLORS.length)]);
        View like = new View(getContext());
        like.setBackground(bubble);
        addView(like, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        like.animate().translationY(-Math.max(getHeight() - size, size)).alpha(0f).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(like);
                    }
                }).start();
    }
}
