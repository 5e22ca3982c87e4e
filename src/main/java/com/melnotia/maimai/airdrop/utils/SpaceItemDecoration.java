/*
 * Adds horizontal spacing between RecyclerView items by setting left and right offsets on every
 * item except the one at adapter position 0.
 */
package com.melnotia.maimai.airdrop.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Offset applied to each side of an item, in pixels as Rect offsets are.
     */
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // The first item gets no horizontal spacing
        if (parent.getChildPosition(view) != 0) {
            // With space 8, items two and three sit 16 apart, but the first and second sit only 8
            // apart, since the first adds no right offset.
            outRect.left = space;
            outRect.right = space;
        }
    }

}
