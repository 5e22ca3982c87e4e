package com.melnotia.log;

/** The logger under the name that the lucky-number game uses; all of it is {@link Logger}'s. */
public final class PitaLog extends Logger {

    private PitaLog() {
    }
}
