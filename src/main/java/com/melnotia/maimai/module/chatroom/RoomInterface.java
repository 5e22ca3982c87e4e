package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/** Events about the room's users. */
public final class RoomInterface {
    private RoomInterface() {
    }

    /** Following a user changed: followed true when now followed. */
    public static class EditRelaListResponse {
        public final long userId;
        public final boolean followed;

        public EditRelaListResponse(long userId, boolean followed) {
            this.userId = userId;
            this.followed = followed;
        }
    }

    /** A user's card changed. */
    public static class RoomUserEvent {
        public final RoomUserInfo userInfo;

        public RoomUserEvent(RoomUserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /** A user came into the room (for the welcome line). */
    public static class UserEnterMsg {
        public final RoomUserInfo userInfo;

        public UserEnterMsg(RoomUserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
