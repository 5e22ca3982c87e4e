package com.melnotia.appupdate.util;

import com.blankj.utilcode.util.AppUtils;

/** Dotted version names ("1.10.2") compared number by number. */
public final class VersionUtils {

    private VersionUtils() {
    }

    /** True when version is later than the installed app's version; false for an empty one. */
    public static boolean isNewer(String version) {
        return version != null && !version.isEmpty() && compare(version, AppUtils.getAppVersionName()) > 0;
    }

    /** True when the version differs from the old one (or there is no old one). */
    public static boolean needUpdate(String oldVersion, String version) {
        return oldVersion == null || compare(version, oldVersion) != 0;
    }

    /** A part that is missing or no number counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
