package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/** Gift panel events. */
public final class GiftEvent {

    private GiftEvent() {
    }

    /** Opens the gift panel aimed at this user. */
    public static class RefreshEvent {
        public final RoomUserInfo userInfo;

        public RefreshEvent(RoomUserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
