package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.pk.GameInfo;

/** The PK shown has changed (seats, camps' scores, status). */
public class EventPkStatus {
    public final GameInfo gameInfo;

    public EventPkStatus(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
