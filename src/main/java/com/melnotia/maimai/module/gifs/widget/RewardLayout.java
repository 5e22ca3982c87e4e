/*
 * Keeps at most MAX_ROWS combo rows stacked vertically, plus a queue of gifts waiting for a row.
 * addGift refreshes a matching row, queues the gift when all rows are taken, or inflates and binds
 * a new row. Each row's removal is a posted timer that keep restarts, and a removal lets the
 * oldest waiting gift in.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.gifs.pojo.GiftIdentify;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The combo rows of the room's gifts: at most MAX_ROWS rows. A gift that is the same as one on a
 * row (the adapter decides) counts on that row and keeps it longer; another gets a free row or
 * waits for one. A row leaves when its gift's stay has passed without a new one.
 */
public class RewardLayout extends LinearLayout {
    public static final int MAX_ROWS = 2;

    /** Binds the gifts of this layout to their rows. */
    public interface GiftAdapter<T> {
        View bindView(View view, T gift);

        View updateView(View view, T newItem, T oldItem);

        void animateIn(View view);

        AnimationSet animateOut();

        boolean isSameGift(T newItem, T oldItem);

        T copyEntry(T entry);

        void onItemAdded(T item);

        void onItemRemoved(T item);
    }

    /**
     * Each row is its own removal callback, so removeCallbacks(row) cancels exactly that row's
     * pending timeout.
     */
    private final class Row implements Runnable {
        final View view;
        final GiftIdentify gift;

        Row(View view, GiftIdentify gift) {
            this.view = view;
            this.gift = gift;
        }

        @Override
        public void run() {
            remove(this);
        }
    }

    @SuppressWarnings("rawtypes")
    private GiftAdapter adapter;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Gifts that found no free row, in arrival order.
     */
    private final ArrayDeque<GiftIdentify> waiting = new ArrayDeque<>();

    public RewardLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public <T extends GiftIdentify> void setGiftAdapter(GiftAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <T extends GiftIdentify> void addGift(T gift) {
        if (adapter == null || gift == null) {
            return;
        }
        for (Row row : rows) {
            if (adapter.isSameGift(gift, row.gift)) {
                adapter.updateView(row.view, row.gift, gift);
                keep(row);
                return;
            }
        }
        if (rows.size() >= MAX_ROWS) {
            waiting.offer(gift);
            return;
        }
        // The row stores the adapter's copy, or the incoming object itself when copyEntry returns
        // null.
        GiftIdentify entry = (GiftIdentify) adapter.copyEntry(gift);
        if (entry == null) {
            entry = gift;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_gift_reward, this, false);
        adapter.bindView(view, entry);
        Row row = new Row(view, entry);
        rows.add(row);
        addView(view);
        adapter.animateIn(view);
        adapter.onItemAdded(entry);
        keep(row);
    }

    private void keep(Row row) {
        // Each call restarts the full stay. With a 3000 ms stay, a row shown at t=0 would leave at
        // 3000, but a matching gift at t=2000 cancels that and moves it to 5000.
        row.gift.setTheLatestRefreshTime(System.currentTimeMillis());
        removeCallbacks(row);
        postDelayed(row, row.gift.getTheGiftStay());
    }

    @SuppressWarnings("unchecked")
    private void remove(final Row row) {
        // A row that was already removed is ignored, so its out animation and onItemRemoved happen
        // only once.
        if (!rows.remove(row)) {
            return;
        }
        AnimationSet out = adapter.animateOut();
        row.view.startAnimation(out);
        // The view is removed only after the out animation's duration so that the animation can
        // play. The row's slot is already free for the next gift.
        postDelayed(() -> removeView(row.view), out.getDuration());
        adapter.onItemRemoved(row.gift);
        if (!waiting.isEmpty()) {
            // The freed slot goes to the oldest waiting gift, which may instead join a row that
            // now matches it.
            addGift(waiting.poll());
        }
    }

    public void onPause() {
        for (Row row : rows) {
            removeCallbacks(row);
        }
    }

    public void onResume() {
        // Resuming gives each row a whole new stay, not the time that was left at pause.
        for (Row row : rows) {
            keep(row);
        }
    }

    public void onDestroy() {
        onPause();
        rows.clear();
        waiting.clear();
        removeAllViews();
    }
}
