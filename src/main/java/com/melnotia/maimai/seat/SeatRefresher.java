package com.melnotia.maimai.seat;

import com.melnotia.maimai.event.EventBusHelper;

/** Asks the room screen to draw its seats again; fromServer loads the room's info first. */
public final class SeatRefresher {
    public final boolean fromServer;

    private SeatRefresher(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public static void refresh(boolean fromServer) {
        EventBusHelper.post(new SeatRefresher(fromServer));
    }
}
