package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;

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

    /** The room's lock was switched: the answer, or the refusal. */
    public static class SwitchRoomLockEvent {
        public final SwitchRoomLockRsp rsp;
        public final BaseException error;

        public SwitchRoomLockEvent(SwitchRoomLockRsp rsp, BaseException error) {
            this.rsp = rsp;
            this.error = error;
        }
    }

    /** Asks for the room's message (the settings' "room message" row). */
    public static class RoomMessageEvent {
    }

    /** The room's info was edited, or the refusal. */
    public static class editRoomDescEvent {
        public final BaseException error;

        public editRoomDescEvent() {
            this(null);
        }

        public editRoomDescEvent(BaseException error) {
            this.error = error;
        }
    }
}
