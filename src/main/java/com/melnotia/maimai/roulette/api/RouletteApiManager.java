/*
 * Lazily builds a single RouletteApiManager that binds RouletteApi to the configured server base
 * URL. getInstance uses double-checked locking on a private lock object, and the volatile field
 * lets other threads see the finished instance. The URL is normalised once, before construction.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class RouletteApiManager extends BaseRetrofitManager<RouletteApi> {

    private static volatile RouletteApiManager instance;
    private final static Object LOCK = new Object();

    public static RouletteApiManager getInstance() {
        // Built once, on the first call. Later changes to AppConfig2.ServerConfig.baseUrl do not
        // affect it.
        if (instance == null) {
            // The second null check under the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (LOCK) {
                if (instance == null) {
                    String baseUrl = AppConfig2.ServerConfig.baseUrl;
                    // Appends the separator when it is missing: a base URL ending in ".com"
                    // becomes ".com/", and one already ending in "/" is left as it is.
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl += File.separator;
                    }
                    instance = new RouletteApiManager(baseUrl);
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, so code outside this package gets the shared instance only through
     * getInstance.
     */
    RouletteApiManager(String baseUrl) {
        super(baseUrl);
    }

}
