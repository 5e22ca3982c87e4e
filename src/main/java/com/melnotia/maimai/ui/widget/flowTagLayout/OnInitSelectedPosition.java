/*
 * Predicate that tells a flow tag layout which positions start selected.
 */
package com.melnotia.maimai.ui.widget.flowTagLayout;

public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
