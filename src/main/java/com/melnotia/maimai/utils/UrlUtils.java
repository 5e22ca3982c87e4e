package com.melnotia.maimai.utils;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserSessionHelper;

/** Addresses of web pages made for the current user. */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static String getAristocracyUrl() {
        return String.format(UrlConfig.userAristocracy, UserSessionHelper.getUid2());
    }

    /** A file name made from the URL: its characters other than letters, digits, '.', '-' and '_' become '_'. */
    public static String toFileName(String url) {
        return String.valueOf(url).replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
