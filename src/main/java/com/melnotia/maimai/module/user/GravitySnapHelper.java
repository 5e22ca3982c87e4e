/*
 * Makes a RecyclerView snap its items through a GravitySnapDelegate, which is built from the
 * gravity, the last-item flag and the optional listener. The delegate picks the snap view and
 * computes the snap distance, and this class only shortens the horizontal part of that distance by
 * 2dp.
 */
package com.melnotia.maimai.module.user;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.melnotia.maimai.ui.recyclerview.snaphelper.GravitySnapDelegate;

public class GravitySnapHelper extends LinearSnapHelper {
    private GravitySnapDelegate snapDelegate;
    public GravitySnapHelper(int gravity) {
        this(gravity, false, null);
    }

    public GravitySnapHelper(int gravity, boolean enableSnapLastItem) {
        this(gravity, enableSnapLastItem, null);
    }

    public GravitySnapHelper(int gravity, boolean enableSnapLastItem,
            com.melnotia.maimai.ui.recyclerview.snaphelper.GravitySnapHelper.OnSnapListener snapListener) {
        snapDelegate = new GravitySnapDelegate(gravity, enableSnapLastItem, snapListener);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        // The delegate is attached before super. If super throws IllegalStateException, for
        // example because the RecyclerView already has an OnFlingListener, the delegate has
        // already been attached.
        snapDelegate.attachToRecyclerView(recyclerView);
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(
            RecyclerView.LayoutManager layoutManager,
            View targetView) {
        // Only ints[0], the x distance, is changed, and the delegate's array is changed in place.
        // At density 3, dp2px(2) gives 6, so an x distance of 100 becomes 94.
        int[] ints = snapDelegate.calculateDistanceToFinalSnap(layoutManager, targetView);
        // shift the snap position by 2dp
        ints[0] = ints[0] - SizeUtils.dp2px(2.0F);
        return ints;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return snapDelegate.findSnapView(layoutManager);
    }

    /**
     * Passes straight through to the delegate, which decides what turning snapping off means.
     */
    public void setSnapEnabled(boolean isSnapEnabled) {
        snapDelegate.setSnapEnabled(isSnapEnabled);
    }
}
