/*
 * Four static entry points that all pass the same event name to AnalyticsTracker's logEvent2, so
 * they can be used interchangeably.
 */
package com.melnotia.maimai.analytics;

/** Logs a named event (see EventNames) through {@link AnalyticsTracker}. */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(String eventName) {
        AnalyticsTracker.getInstance().logEvent2(eventName);
    }

    public static void logEvent(String eventName) {
        track(eventName);
    }

    public static void onEvent(String eventName) {
        track(eventName);
    }

    public static void report(String eventName) {
        track(eventName);
    }
}
