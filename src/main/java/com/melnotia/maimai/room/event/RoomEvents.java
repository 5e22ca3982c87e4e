package com.melnotia.maimai.room.event;

/** Requests to the room's screen. */
public final class RoomEvents {
    private RoomEvents() {
    }

    /** Leave the room and close its screen. */
    public static class ExitRoom {
    }
}
