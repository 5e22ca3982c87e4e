/*
 * Lazily creates one BigWinnerRetrofitManager for the process, using double-checked locking on a
 * private lock object. The base URL comes from AppConfig2.ServerConfig.BASE_URL and is passed to
 * BaseRetrofitManager, which provides the BigWinnerApi instance.
 */
package com.melnotia.maimai.bigwinner.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class BigWinnerRetrofitManager extends BaseRetrofitManager<BigWinnerApi> {
    /**
     * volatile lets the unlocked first null check see a fully constructed instance published by
     * another thread.
     */
    private static volatile BigWinnerRetrofitManager instance;
    private static final Object lock = new Object();

    BigWinnerRetrofitManager(String baseUrl) {
        super(baseUrl);
    }

    public static BigWinnerRetrofitManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    String url = AppConfig2.ServerConfig.BASE_URL;
                    // Retrofit requires a base URL ending in "/". File.separator is "/" on
                    // Android, so a URL without a trailing slash gets one added.
                    if (!url.endsWith(File.separator)) {
                        url += File.separator;
                    }
                    instance = new BigWinnerRetrofitManager(url);
                }
            }
        }
        return instance;
    }
}
