package com.melnotia.maimai.utils;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.net.model.remoteconfig.CommonConfig;

/** The app's settings as last fetched. */
public final class AppCache {

    private static final AppCache INSTANCE = new AppCache();

    private AppCache() {
    }

    public static AppCache getInstance() {
        return INSTANCE;
    }

    /** The Quran text archive: the configured address, else the server's own. */
    public String getQuranContentUrl() {
        String url = getCommonConfig().quranContentUrl;
        return url != null && !url.isEmpty() ? url : AppConfig2.ServerConfig.baseUrl + "room/quran/content.zip";
    }

    public static CommonConfig getCommonConfig() {
        return AppGlobals.commonConfigProperty.get();
    }
}
