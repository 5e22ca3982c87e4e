/*
 * Adds a fixed top gap to every RecyclerView row except the first, so space appears only between
 * rows.
 */
package com.melnotia.maimai.monthcard.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildPosition(view);
        // Position 0 keeps a zero top offset; with 8dp spacing, rows 1 onward start 8dp below the
        // row above.
        if (position != 0){
            outRect.top = spacing;
        }
    }
}
