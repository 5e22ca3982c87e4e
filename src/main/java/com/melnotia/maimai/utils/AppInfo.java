package com.melnotia.maimai.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.common.AppCommon.DebugConfig;
import com.melnotia.maimai.common.AppGlobals.AppContext;

import java.util.UUID;

/** The installed app (version, install channel) and the device. */
public final class AppInfo {

    public static final String versionName = readVersionName();
    public static final String appVersion = versionName;
    /** The install channel, the setting app_channel. */
    public static final String channelName = AppContext.getContext().getString(R.string.app_channel);
    public static final String appChannel = channelName;

    private AppInfo() {
    }

    private static String readVersionName() {
        Context context = AppContext.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion() {
        return versionName;
    }

    public static String getChannel() {
        return channelName;
    }

    /** An id made on first use and kept, so it stays the same across restarts. */
    public static synchronized String getDeviceId() {
        String id = AppGlobals.deviceIdProperty.get();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            AppGlobals.deviceIdProperty.set(id);
        }
        return id;
    }

    public static String getSdid() {
        return getDeviceId();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** True in a debuggable build, which talks to the test setup. */
    public static boolean isTestEnvironment() {
        return DebugConfig.isDebug();
    }
}
