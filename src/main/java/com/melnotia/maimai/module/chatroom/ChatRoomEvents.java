package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/** Events of the room screen's own controls. */
public final class ChatRoomEvents {
    private ChatRoomEvents() {
    }

    /** The user's mic button was used. */
    public static class MicEvent {
    }

    /** The sound quality button was used. */
    public static class HigherAudioEvent {
    }

    /** A seat's user was picked (from the seat menu). */
    public static class SeatUserEvent {
        public final RoomUserInfo userInfo;

        public SeatUserEvent(RoomUserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /** The room's sound was turned off, or on at a level. */
    public static class VoiceVolumeEvent {
        public final boolean open;
        public final int volume;

        public VoiceVolumeEvent(boolean open) {
            this(open, 0);
        }

        public VoiceVolumeEvent(boolean open, int volume) {
            this.open = open;
            this.volume = volume;
        }
    }
}
