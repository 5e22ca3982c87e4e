package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.jce.RoomInfo;

/** The server sent the room's info (entering the room); the room's overlay sets itself up from it. */
public class OnGetRoomInfo {
    public final RoomInfo roomInfo;

    public OnGetRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }
}
