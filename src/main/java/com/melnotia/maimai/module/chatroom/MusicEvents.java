package com.melnotia.maimai.module.chatroom;

/** Room music events. */
public final class MusicEvents {
    private MusicEvents() {
    }

    /** The music button of the room's bottom bar opened the room's music. */
    public static class MusicClickEvent {
    }
}
