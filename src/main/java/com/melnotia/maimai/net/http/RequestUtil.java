package com.melnotia.maimai.net.http;

import android.os.Build;

import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.utils.AppInfo;

/** What every request carries about the session, and the head line of the log files. */
public final class RequestUtil {

    private RequestUtil() {
    }

    /** The session token (empty when logged out). */
    public static String commonParam() {
        String token = UserSessionHelper.getToken2();
        return token == null ? "" : token;
    }

    public static String getLogHeadInfo() {
        return "uid=" + UserSessionHelper.getUid2() + ", version=" + AppInfo.getAppVersion()
                + ", model=" + Build.MODEL + ", os=Android " + Build.VERSION.RELEASE;
    }
}
