package com.melnotia.maimai.floatwindow;

import com.melnotia.maimai.ui.widget.floatWindow.event.FloatCloseEvent;

/** Requests to the minimised room's floating window. */
public final class FloatWindowEvents {
    private FloatWindowEvents() {
    }

    /** Leave the room that the floating window keeps (its owner's uid). */
    public static class ExitFloatRoom {
        public final long roomUid;

        public ExitFloatRoom(long roomUid) {
            this.roomUid = roomUid;
        }
    }

    /** Close the floating window. */
    public static class CloseFloatWindow extends FloatCloseEvent {
    }
}
