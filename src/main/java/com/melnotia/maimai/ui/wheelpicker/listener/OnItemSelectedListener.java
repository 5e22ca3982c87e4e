/*
 * Callback reporting a selected item only by its integer index.
 */
package com.melnotia.maimai.ui.wheelpicker.listener;

public interface OnItemSelectedListener {
    public void onItemSelected(int index);
}
