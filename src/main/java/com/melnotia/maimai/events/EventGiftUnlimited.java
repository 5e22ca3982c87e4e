package com.melnotia.maimai.events;

/** Send any gift to a player of a PK with no gift condition. */
public class EventGiftUnlimited {
    public final long uid;

    public EventGiftUnlimited(long uid) {
        this.uid = uid;
    }
}
