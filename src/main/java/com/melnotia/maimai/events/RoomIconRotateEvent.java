package com.melnotia.maimai.events;

/** A room icon is to be drawn to the eye: 1 the lucky box, other values the game the room hands it to. */
public class RoomIconRotateEvent {
    public final int status;

    public RoomIconRotateEvent(int status) {
        this.status = status;
    }
}
