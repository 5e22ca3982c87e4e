package com.melnotia.maimai.module.gifs;

import com.melnotia.maimai.net.model.jce.EGameType;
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

    /** A seat emoji sent as a gift to the room owner; a game emoji gets a drawn result. */
    public static class GiftSendEvent {
        public final long ownerUid;
        public final EGameType gameType;
        public final int emojiId;

        public GiftSendEvent(long ownerUid, EGameType gameType, int emojiId) {
            this.ownerUid = ownerUid;
            this.gameType = gameType;
            this.emojiId = emojiId;
        }
    }

    /** The answer to a seat emoji: who sent which, and a game emoji's result. */
    public static class GiftResult {
        public RoomUserInfo tOPerator;
        public int iEmojiId;
        public int iResult;
    }

    public static class GiftResultEvent {
        public final GiftResult notify;

        public GiftResultEvent(GiftResult notify) {
            this.notify = notify;
        }
    }

    /** A gift went out: the bottom bar offers to send it again. */
    public static class GiftSentEvent {
    }
}
