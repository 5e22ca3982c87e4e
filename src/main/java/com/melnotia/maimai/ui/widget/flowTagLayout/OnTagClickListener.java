/*
 * Click callback receiving the FlowTagLayout, the tapped view and its position.
 */
package com.melnotia.maimai.ui.widget.flowTagLayout;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
