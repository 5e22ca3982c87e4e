/*
 * Holds the single Retrofit manager for the Quran API. It is created lazily with double-checked
 * locking on the configured server base URL.
 */
package com.melnotia.maimai.quran.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class QuranRetrofitManager extends BaseRetrofitManager<QuranApi> {
    private static final Object LOCK = new Object();
    private static volatile QuranRetrofitManager instance;

    QuranRetrofitManager(String baseUrl) {
        super(baseUrl);
    }
    
    public static QuranRetrofitManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String host = AppConfig2.ServerConfig.baseUrl;
                    // Appends File.separator when it is missing, so the base URL always ends with
                    // a separator before Retrofit resolves the absolute endpoint paths against it.
                    if (!host.endsWith(File.separator)) host += File.separator;
                    instance = new QuranRetrofitManager(host);
                }
            }
        }
        return instance;
    }
}
