/*
 * Lazily builds one shared manager for RegimentApi from the configured server base URL and hands
 * it to BaseRetrofitManager.
 */
package com.melnotia.maimai.regiment.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class RegimentRetrofitManager extends BaseRetrofitManager<RegimentApi> {

    /**
     * Volatile so a thread skipping the lock still sees a fully constructed manager.
     */
    private static volatile RegimentRetrofitManager instance;

    private static final Object LOCK = new Object();

    RegimentRetrofitManager(String baseUrl) {
        super(baseUrl);
    }

    public static RegimentRetrofitManager getInstance() {
        // Double-checked locking: the outer check avoids locking once the instance exists, and the
        // inner check under LOCK stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String baseUrl = AppConfig2.ServerConfig.baseUrl;
                    // Appends File.separator when the URL lacks it, so on a system where it is
                    // "/", a base URL without a trailing slash gains one.
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl += File.separator;
                    }
                    instance = new RegimentRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }
}
