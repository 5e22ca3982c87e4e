package com.melnotia.maimai.module.gifs;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/** Gift panel events. */
public final class GiftEvents {
    private GiftEvents() {
    }

    /** Open the gift panel for this user; select lets the sender pick the receiver instead. */
    public static class ShowUserEvent {
        public final RoomUserInfo userInfo;
        public final boolean select;

        public ShowUserEvent(RoomUserInfo userInfo) {
            this(userInfo, false);
        }

        public ShowUserEvent(RoomUserInfo userInfo, boolean select) {
            this.userInfo = userInfo;
            this.select = select;
        }
    }

    /** A web page sent a gift: the room refreshes what it shows of the receiver (userInfo, when the page named one). */
    public static class SendGiftEvent {
        public RoomUserInfo userInfo;
    }
}
