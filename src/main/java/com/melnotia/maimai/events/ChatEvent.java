package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.jce.RoomLockNotify;

/** Voice-room events on the app's event bus. */
public final class ChatEvent {
    private ChatEvent() {
    }

    /** The voice engine joined the channel. */
    public static class JoinSuccess {
        public final String channel;
        public final String uid;
        public final int elapsed;

        public JoinSuccess(String channel, String uid, int elapsed) {
            this.channel = channel;
            this.uid = uid;
            this.elapsed = elapsed;
        }
    }

    /** A mic state in the current room changed (a seat's mic, or the user's own). */
    public static class MicStateChanged {
    }

    /** The room was locked or unlocked: the chat tells it. */
    public static class AddRoomLockBarrageMsg {
        public final RoomLockNotify room;

        public AddRoomLockBarrageMsg(RoomLockNotify room) {
            this.room = room;
        }
    }

    /** The sound effect button of the room's bottom bar was tapped. */
    public static class SoundEffectEvent {
    }
}
