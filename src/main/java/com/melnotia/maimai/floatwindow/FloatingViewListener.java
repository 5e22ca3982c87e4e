/*
 * Callbacks that receive the FloatingView when it is removed or clicked.
 */
package com.melnotia.maimai.floatwindow;

public interface FloatingViewListener {
    void onRemove(FloatingView floatingView);

    void onClick(FloatingView floatingView);
}
