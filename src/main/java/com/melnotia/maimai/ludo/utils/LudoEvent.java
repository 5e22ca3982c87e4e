package com.melnotia.maimai.ludo.utils;

/** The Ludo board's events on the event bus. */
public final class LudoEvent {
    private LudoEvent() {
    }

    /** The game's info changed: the board's parts show it again. */
    public static final class UpdateMainEvent {
    }
}
