/*
 * Dismiss callback receiving the popup as Object; implementers cast it as needed.
 */
package com.melnotia.maimai.ui.wheelpicker.listener;

public interface OnDismissListener {
    public void onDismiss(Object popupWindow);
}
