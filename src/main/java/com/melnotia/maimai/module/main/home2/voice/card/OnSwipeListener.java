/*
 * Listener for a swiped card: the finished swipe with its item and position, progress as a ratio
 * and direction, and clearing.
 */
package com.melnotia.maimai.module.main.home2.voice.card;

import androidx.recyclerview.widget.RecyclerView;

public interface OnSwipeListener<T> {

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int pos);
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);
    void onSwipedClear();
}
