package com.melnotia.appupdate.event;

/** The prompt's update button was pressed: 1 the store's update, 2 the official download. */
public class UpdateClickEvent {
    public final int type;

    public UpdateClickEvent(int type) {
        this.type = type;
    }
}
