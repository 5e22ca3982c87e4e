/*
 * Extends the pager snap helper so that, after flings, it reports the target page to an optional
 * listener and logs scroll activity. attachToRecyclerView must be called to bind a view. It swaps
 * a logging scroll listener from the old view to the new one. findTargetSnapPosition passes each
 * target it computes to onSwitchListener.
 */
package com.melnotia.maimai.car.adapter;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.log.Logger;

public class CarSnapPageHelper extends PagerSnapHelper {

    private static final String TAG = "TabVoiceSnapHelper";

    /**
     * The currently attached view, kept so its logging listener can be removed on the next attach.
     */
    private RecyclerView recyclerView;

    private RecyclerView.OnScrollListener logScrollListener;

    /**
     * Set either directly or through setOnSwitchListener; null means no page-change callback.
     */
    public OnSwitchListener onSwitchListener;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        // Runs first, so if the superclass throws IllegalStateException (another fling listener
        // already set), neither field is changed.
        super.attachToRecyclerView(recyclerView);
        // Detaches from the previous view so it does not keep logging after the helper moves or
        // detaches.
        if (this.recyclerView != null && logScrollListener != null) {
            this.recyclerView.removeOnScrollListener(logScrollListener);
            logScrollListener = null;
        }
        this.recyclerView = recyclerView;
        // A null view only detaches the helper
        if (recyclerView == null) {
            return;
        }
        logScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.tag(TAG).log("onScrollStateChanged: newState:" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.tag(TAG).log("onScrolled: dx:" + dx + " , dy:" + dy);
            }
        };
        recyclerView.addOnScrollListener(logScrollListener);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

        // The snap helper calls this while handling a fling; it may yield
        // RecyclerView.NO_POSITION, for example with zero items.
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        Logger.tag(TAG).log("findTargetSnapPosition:" + position);
        // The listener gets the raw position, including NO_POSITION, before the snap scroll
        // starts.
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(position);
        }
        return position;
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    public interface OnSwitchListener {
        void onSwitch(int position);
    }
}
