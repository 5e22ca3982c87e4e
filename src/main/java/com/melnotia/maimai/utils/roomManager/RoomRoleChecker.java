package com.melnotia.maimai.utils.roomManager;

import com.melnotia.maimai.net.model.jce.RoomInfo;

/** Texts about the current room shown in its chat. */
public final class RoomRoleChecker {
    private RoomRoleChecker() {
    }

    /** The room's notice, shown under the welcome; empty when the room has none. */
    public static String getRoleListText() {
        RoomInfo room = RoomManager.getRoomInfo();
        return room == null || room.sNotice == null ? "" : room.sNotice;
    }
}
