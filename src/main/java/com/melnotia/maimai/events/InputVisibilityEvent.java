package com.melnotia.maimai.events;

import com.melnotia.maimai.event.EventBusHelper;

/** The room's chat input was shown or hidden. */
public final class InputVisibilityEvent {
    public final boolean visible;

    private InputVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public static void post(boolean visible) {
        EventBusHelper.post(new InputVisibilityEvent(visible));
    }
}
