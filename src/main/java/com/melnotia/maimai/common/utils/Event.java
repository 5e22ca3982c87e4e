package com.melnotia.maimai.common.utils;

/** Events of the app's screens. */
public final class Event {
    private Event() {
    }

    /** The room info dialog's background: the picture of the room type chosen. */
    public static class RoomInfoDialogBgUpdate {
        public String bgUrl;
    }
}
