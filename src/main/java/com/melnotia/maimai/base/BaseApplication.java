/*
 * Installs MultiDex before onCreate, initialises the helper libraries in onCreate, and keeps the
 * running Application in a static field. The static string helpers use that field to read string
 * resources without a Context. Any failure, including a call made before onCreate has set the
 * field, is logged and turned into an empty string.
 */
package com.melnotia.maimai.base;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.common.AppCommon.DebugConfig;

import java.util.Locale;

public abstract class BaseApplication extends Application {

    public static boolean appInitialized = false;

    private static Application instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, in attachBaseContext, so that classes in secondary dex
        // files can be loaded by the time onCreate and the init calls below run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        AppContext.init(this);
        // Until this assignment runs, instance is null, so each string helper hits a
        // NullPointerException, logs it and returns "".
        instance = this;
        // The flag takes whatever DebugConfig.isDebug() returns here; being public and static, it
        // can still be changed by other code later.
        appInitialized = DebugConfig.isDebug();
    }

    public static String getStringRes(int resId) {
        try {
            return instance.getString(resId);
        } catch (Throwable e) {
            Logger.logError(e);
            return "";
        }
    }

    /** getStringRes under the names that the live-tab screens use. */
    public static String getResString(int resId) {
        return getStringRes(resId);
    }

    public static String string(int resId) {
        return getStringRes(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        try {
            // Locale.ENGLISH keeps digits and decimal separators in ASCII form whatever the device
            // locale is. A format string that does not match args throws, and the catch below then
            // returns "".
            return String.format(Locale.ENGLISH, instance.getString(resId), args);
        } catch (Throwable e) {
            Logger.logError(e);
            return "";
        }

    }
}
