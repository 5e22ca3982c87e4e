package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.util.List;

/** Gift events of the room on the app's event bus. */
public final class GiftEvent {
    private GiftEvent() {
    }

    /** Opens the gift panel, for a user or with a gift picked. */
    public static class OpenGiftPanelEvent {
        public RoomUserInfo targetUser;
        public long giftId;
    }

    /** The wallet or a user's gifts changed: the gift panel loads them again. */
    public static class RefreshEvent {
        public final RoomUserInfo userInfo;

        public RefreshEvent() {
            this(null);
        }

        public RefreshEvent(RoomUserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /** Sends a gift without the panel: count of giftId to each of targets in the room. */
    public static class SendGift {
        public final long giftId;
        public final int count;
        public final List<Long> targets;
        public final long roomId;

        public SendGift(long giftId, int count, List<Long> targets, long roomId) {
            this.giftId = giftId;
            this.count = count;
            this.targets = targets;
            this.roomId = roomId;
        }
    }
}
