/*
 * Long-click callback; the returned boolean tells whether the press was consumed.
 */
package com.melnotia.uikit.gvp.listener;

import android.view.View;

public interface OnItemLongClickListener<T>{
    boolean onItemLongClick( View itemView, int position, T data );
}
