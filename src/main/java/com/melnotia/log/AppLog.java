package com.melnotia.log;

/** The logger under the name that the room and single-chat code use; all of it is {@link Logger}'s. */
public final class AppLog extends Logger {

    private AppLog() {
    }
}
