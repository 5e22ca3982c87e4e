/*
 * Lets a listener observe every touch event that reaches this layout, before any child handles it,
 * without being able to consume it or change where the event goes.
 */
package com.dallevex.keke.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** A RelativeLayout that shows each touch event to a listener before its children get it. */
public class MRelativeLayout extends RelativeLayout {

    public interface DispatchTouchEventListener {
        void dispatchTouchEvent(MotionEvent event);
    }

    private DispatchTouchEventListener listener;

    public MRelativeLayout(Context context) {
        super(context);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispatchTouchEventListener(DispatchTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is called for every event, even when a child later consumes it or the event
        // is intercepted.
        if (listener != null) {
            listener.dispatchTouchEvent(ev);
        }
        // The result comes only from normal dispatch; the listener has no say in whether the event
        // is handled.
        return super.dispatchTouchEvent(ev);
    }
}
