package com.melnotia.maimai.module.chatroom.youtobevideo;

/** What the TV room's screens ask of the room. */
public class EventAction {
    public enum Action {
        /** The TV room was turned back into a voice room. */
        CloseRoom
    }

    public final Action action;

    public EventAction(Action action) {
        this.action = action;
    }
}
