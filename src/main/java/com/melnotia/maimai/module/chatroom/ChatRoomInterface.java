package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.net.model.jce.RoomInfo;

/** Events about the room itself. */
public final class ChatRoomInterface {
    private ChatRoomInterface() {
    }

    /** The room's info was loaded. */
    public static class getRoomInfo {
        public final RoomInfo roomInfo;

        public getRoomInfo(RoomInfo roomInfo) {
            this.roomInfo = roomInfo;
        }
    }
}
