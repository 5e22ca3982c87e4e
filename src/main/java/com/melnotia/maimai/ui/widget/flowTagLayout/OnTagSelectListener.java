/*
 * Selection callback receiving the FlowTagLayout and the full list of selected positions.
 */
package com.melnotia.maimai.ui.widget.flowTagLayout;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
