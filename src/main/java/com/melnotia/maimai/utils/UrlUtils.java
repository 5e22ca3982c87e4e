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
}
