/*
 * Drag callbacks: a permission check plus drag start, fractional progress and release velocity.
 */
package com.melnotia.maimai.ui.widget;

//拖拽状态监听
public interface DragListener {
    boolean canDrag();
    void onDrag();
    void onMove(float fraction);
    void onRelease(float velocity);
}
