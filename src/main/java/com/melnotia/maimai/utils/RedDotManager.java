package com.melnotia.maimai.utils;

import com.melnotia.maimai.common.storage.PreferenceStore;

/** Which red dots the user has seen: a page's item, kept across starts. */
public final class RedDotManager {
    private static final String FILE = "red_dot";

    private RedDotManager() {
    }

    public static void setRead(String page, String item, boolean read) {
        PreferenceStore.put(FILE, page + "_" + item, read);
    }

    public static boolean isRead(String page, String item) {
        return (Boolean) PreferenceStore.get(FILE, page + "_" + item, false);
    }
}
