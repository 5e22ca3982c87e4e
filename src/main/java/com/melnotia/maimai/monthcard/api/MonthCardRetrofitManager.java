/*
 * Lazily builds a single BaseRetrofitManager for MonthCardApi, rooted at
 * AppConfig2.ServerConfig.BASE_URL, which MonthCardRepository uses for every call.
 */
package com.melnotia.maimai.monthcard.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class MonthCardRetrofitManager extends BaseRetrofitManager<MonthCardApi> {
    MonthCardRetrofitManager(String baseUrl) {
        super(baseUrl);
    }
    private static volatile MonthCardRetrofitManager instance;

    public static MonthCardRetrofitManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check under LOCK stops racing threads from each building one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String baseUrl = AppConfig2.ServerConfig.BASE_URL;
                    // Retrofit rejects a base URL whose path lacks a trailing slash, so one is
                    // appended; File.separator is "/" on Android.
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl = baseUrl + File.separator;
                    }
                    instance = new MonthCardRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }

    private static final Object LOCK = new Object();

}
