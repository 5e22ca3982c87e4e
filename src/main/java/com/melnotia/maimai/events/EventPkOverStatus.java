package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.pk.GameInfo;

/** The PK shown has ended; its result is being counted. */
public class EventPkOverStatus {
    public final GameInfo gameInfo;

    public EventPkOverStatus(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
