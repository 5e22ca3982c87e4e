package com.melnotia.maimai.events;

/** App-wide events on the app's event bus. */
public final class AppEvents {
    private AppEvents() {
    }

    /** The kito balance may have changed: screens that show it load it again. */
    public static class RefreshKitoEvent {
    }
}
