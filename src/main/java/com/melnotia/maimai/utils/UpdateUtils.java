package com.melnotia.maimai.utils;

import com.melnotia.maimai.common.storage.PreferenceStore;

/** An optional update is offered at most once a day; the time of the last offer is kept. */
public final class UpdateUtils {

    private static final long NOTIFY_INTERVAL = 24 * 60 * 60 * 1000L;

    private UpdateUtils() {
    }

    public static boolean shouldNotify() {
        long last = (Long) PreferenceStore.get("app_update", "notified_at", 0L);
        return System.currentTimeMillis() - last >= NOTIFY_INTERVAL;
    }

    public static void markNotified() {
        PreferenceStore.put("app_update", "notified_at", System.currentTimeMillis());
    }
}
