package com.melnotia.maimai.events;

/** The room's lucky-box button is shown or hidden. */
public class RoomBoxEvent {
    public final boolean isShow;

    public RoomBoxEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
