package com.melnotia.maimai.utils;

import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.net.model.jce.UserId;

/** The id a room request carries: the session's user and token. */
public final class RequestIdUtils {
    private RequestIdUtils() {
    }

    public static UserId createTid() {
        UserId id = new UserId();
        id.lUid = UserSessionHelper.getUid();
        id.sToken = UserSessionHelper.getToken2();
        return id;
    }
}
