package com.melnotia.maimai.events;

import com.melnotia.maimai.event.EventBusHelper;

/** Posted when the user took or left a seat through a request of their own. */
public class EventSeatChanged {
    public final boolean changed;

    public EventSeatChanged(boolean changed) {
        this.changed = changed;
    }

    public static void post(boolean changed) {
        EventBusHelper.post(new EventSeatChanged(changed));
    }
}
