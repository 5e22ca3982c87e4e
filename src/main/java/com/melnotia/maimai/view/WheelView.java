/*
 * Builds the ring from plain child views. Each slot is a vertical LinearLayout holding a rarity
 * label, an image and a count label. The slots and imgs lists grow together, so index i means the
 * same slot in both. Every spin form reduces to a list of slot indexes, which run plays through
 * one ValueAnimator, lighting one slot per step through light. light also records selected, so the
 * next spin starts after the lit slot. onMeasure sizes every slot to a quarter of the smaller
 * side, and onLayout places their centres on a circle.
 */
package com.melnotia.maimai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize slots laid out on a ring; a light runs from slot to slot and stops on the drawn one. A slot is made when its
 * image is first asked for, so the ring holds as many slots as the caller fills. spin runs several rounds before
 * stopping on the target, spinFast fewer and quicker; the list forms light each listed slot in turn. The listener
 * hears onComplete once the light has stopped.
 */
public class WheelView extends ViewGroup {
    /**
     * Full turns before the stop: with 8 slots, spin walks 24 steps plus the distance to the
     * target.
     */
    private static final int ROUNDS = 3;
    private static final int FAST_ROUNDS = 1;
    /**
     * Time per step; run multiplies it by the path length, so a longer path lasts longer rather
     * than stepping faster.
     */
    private static final long STEP_MS = 60;
    private static final long LIST_STEP_MS = 300;
    private static final long FAST_LIST_STEP_MS = 100;

    /**
     * Only addSlot adds to these two lists, each time one entry to both, and nothing here removes
     * from them.
     */
    private final List<LinearLayout> slots = new ArrayList<>();
    private final List<ImageView> imgs = new ArrayList<>();
    /**
     * -1 until a slot is first lit; pathTo then starts from slot 0.
     */
    private int selected = -1;
    /**
     * Kept so that a new run can cancel the one still playing.
     */
    private ValueAnimator animator;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRotateListener {
        void onComplete();
    }

    /** The image of slot index, making the slots up to it. */
    public ImageView getImage(int index) {
        // Grows the ring on demand: asking for index 5 on an empty ring adds slots 0 to 5.
        while (slots.size() <= index) {
            addSlot();
        }
        return imgs.get(index);
    }

    /**
     * Returns the live list, so callers also see slots added later.
     */
    public List<ImageView> getImgs() {
        return imgs;
    }

    /** Each slot's rarity label, by index; an empty text hides it. */
    public void setRares(List<String> rares) {
        // 0 is the top label's child index in a slot and 2 the bottom one, in the order addSlot
        // adds them.
        setLabels(rares, 0);
    }

    /** Each slot's count label, by index. */
    public void setNum(List<String> nums) {
        setLabels(nums, 2);
    }

    public void spin(int target, OnRotateListener listener) {
        // The decelerating interpolator makes the light slow down as it nears the target.
        run(pathTo(target, ROUNDS), STEP_MS, new DecelerateInterpolator(), listener);
    }

    public void spinFast(int target, OnRotateListener listener) {
        // One round and half the step time, so a 28-step path takes 840 ms instead of 1680 ms.
        run(pathTo(target, FAST_ROUNDS), STEP_MS / 2, new DecelerateInterpolator(), listener);
    }

    public void spinList(List<Integer> indexes, OnRotateListener listener) {
        // The indexes are played as given, at a steady pace; an index outside the ring lights no
        // slot.
        run(indexes, LIST_STEP_MS, new LinearInterpolator(), listener);
    }

    public void spinFastList(List<Integer> indexes, OnRotateListener listener) {
        run(indexes, FAST_LIST_STEP_MS, new LinearInterpolator(), listener);
    }

    /** Every slot from the one after the lit slot, rounds times round the ring, then on to target. */
    private List<Integer> pathTo(int target, int rounds) {
        List<Integer> path = new ArrayList<>();
        // At least 1, so an empty ring does not divide by zero.
        int count = Math.max(1, slots.size());
        int from = Math.max(selected, 0);
        // Example: 8 slots, lit slot 6, target 2, rounds 3 give steps = 24 + floorMod(-4, 8) = 28,
        // and the path runs 7, 0, 1, and so on to (6 + 28) % 8 = 2. floorMod keeps the distance
        // non-negative where % would give -4.
        int steps = rounds * count + Math.floorMod(target - from, count);
        for (int i = 1; i <= steps; i++) {
            path.add((from + i) % count);
        }
        // Reached only when steps is 0, which takes zero rounds; then the path is just the target.
        if (path.isEmpty()) {
            path.add(target);
        }
        return path;
    }

    private void run(final List<Integer> path, long stepMs, android.animation.TimeInterpolator interpolator,
                     final OnRotateListener listener) {
        // Cancelling the old run first makes its listener see the cancel flag, so the old run
        // never reports onComplete.
        if (animator != null) {
            animator.cancel();
        }
        // A null or empty path completes at once, so a listener still gets its callback.
        if (path == null || path.isEmpty()) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        // The animated value is the position in the path, from 0 to size - 1; a 28-step path at 60
        // ms lasts 1680 ms.
        animator = ValueAnimator.ofInt(0, path.size() - 1);
        animator.setDuration(stepMs * path.size());
        animator.setInterpolator(interpolator);
        // Called each frame with the current position, so one index may stay lit over several
        // frames; with deceleration the later indexes stay lit longer.
        animator.addUpdateListener(a -> light(path.get((int) a.getAnimatedValue())));
        animator.addListener(new AnimatorListenerAdapter() {
            // Per-run flag: a cancel is followed by an end, and this flag stops that end from
            // lighting a slot or reporting.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Lights the last index again so the target is lit when onComplete runs.
                light(path.get(path.size() - 1));
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        animator.start();
    }

    private void light(int index) {
        // Records the index for the next pathTo, then sets the selected state on the matching slot
        // only; the slot's background shows that state in its highlight colour.
        selected = index;
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).setSelected(i == index);
        }
    }

    /**
     * Creates a slot for each label, so 10 labels on a 6-slot ring grow it to 10 slots; a null or
     * empty text hides the label.
     */
    private void setLabels(List<String> labels, int child) {
        for (int i = 0; labels != null && i < labels.size(); i++) {
            getImage(i);
            TextView label = (TextView) slots.get(i).getChildAt(child);
            label.setText(labels.get(i));
            label.setVisibility(labels.get(i) == null || labels.get(i).isEmpty() ? GONE : VISIBLE);
        }
    }

    private void addSlot() {
        LinearLayout slot = new LinearLayout(getContext());
        slot.setOrientation(LinearLayout.VERTICAL);
        slot.setGravity(Gravity.CENTER);
        StateListDrawable background = new StateListDrawable();
        // The selected entry must come before the empty state set, because StateListDrawable uses
        // the first matching entry and an empty set matches every state.
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.rgb(0xFF, 0xD5, 0x4F)));
        background.addState(new int[0], new ColorDrawable(Color.rgb(0x5E, 0x35, 0xB1)));
        slot.setBackground(background);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        slot.addView(label(), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the image take the height the two labels leave.
        slot.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        slot.addView(label(), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        slots.add(slot);
        imgs.add(image);
        addView(slot);
    }

    private TextView label() {
        TextView label = new TextView(getContext());
        label.setTextColor(Color.WHITE);
        label.setTextSize(11);
        // Each label starts hidden until setLabels gives it text.
        label.setVisibility(GONE);
        return label;
    }

    private int slotSize(int width, int height) {
        // e.g. a view 400 wide and 480 high gets 100-pixel slots.
        return Math.min(width, height) / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified height, the view is made square, with its height equal to its width.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : MeasureSpec.getSize(heightMeasureSpec);
        int size = MeasureSpec.makeMeasureSpec(slotSize(width, height), MeasureSpec.EXACTLY);
        for (View slot : slots) {
            slot.measure(size, size);
        }
        setMeasuredDimension(width, height);
    }

    /** Slot 0 sits at the top; the others follow clockwise. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int size = slotSize(width, height);
        // In a 400-wide view with 100-pixel slots the centres sit 150 from the middle, so the
        // outer slot edges just reach the view's edge.
        float radius = (Math.min(width, height) - size) / 2f;
        for (int i = 0; i < slots.size(); i++) {
            // Subtracting pi/2 moves angle 0 to the top; with 4 slots they land at the top, right,
            // bottom and left.
            double angle = 2 * Math.PI * i / slots.size() - Math.PI / 2;
            int cx = (int) (width / 2f + radius * Math.cos(angle));
            int cy = (int) (height / 2f + radius * Math.sin(angle));
            slots.get(i).layout(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        }
    }
}
