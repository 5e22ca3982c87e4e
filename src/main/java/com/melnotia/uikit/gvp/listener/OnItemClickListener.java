/*
 * Callback fired when a grid item view is clicked, with its position and data.
 */
package com.melnotia.uikit.gvp.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick( View itemView, int position, T data );
}
