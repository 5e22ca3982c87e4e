package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's top layer that holds the room games. Each touch is first shown to the registered listeners; a touch
 * that one of them takes (a tap outside its game, say) goes no further.
 */
public class RoomTopLayout extends FrameLayout {
    private final List<OnInterceptListener> listeners = new ArrayList<>();
    private boolean taken;

    public RoomTopLayout(Context context) {
        super(context);
    }

    public RoomTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnInterceptListener {
        boolean onInterceptEvent(MotionEvent event);
    }

    public void addOnInterceptListener(OnInterceptListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnInterceptListener(OnInterceptListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            taken = false;
            for (OnInterceptListener listener : new ArrayList<>(listeners)) {
                taken |= listener.onInterceptEvent(event);
            }
        }
        boolean handled = taken || super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            taken = false;
        }
        return handled;
    }
}
