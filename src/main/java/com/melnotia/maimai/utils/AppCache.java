package com.melnotia.maimai.utils;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.net.model.remoteconfig.CommonConfig;

/** The app's settings as last fetched. */
public final class AppCache {

    private AppCache() {
    }

    public static CommonConfig getCommonConfig() {
        return AppGlobals.commonConfigProperty.get();
    }
}
