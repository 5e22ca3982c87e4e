/*
 * Holds one lazily created, process-wide Retrofit manager for LotteryApi, built on the configured
 * base URL. Double-checked locking on the volatile field means concurrent first callers create
 * only one instance.
 */
package com.melnotia.maimai.lottery.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class LotteryApiManager extends BaseRetrofitManager<LotteryApi> {
    private static final Object LOCK = new Object();
    private static volatile LotteryApiManager instance;

    LotteryApiManager(String serverUrl) {
        super(serverUrl);
    }

    public static LotteryApiManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String serverUrl = AppConfig2.ServerConfig.baseUrl;
                    // Appends File.separator, which is "/" on Android, so the base URL always ends
                    // with a slash.
                    if (!serverUrl.endsWith(File.separator)) {
                        serverUrl += File.separator;
                    }
                    instance = new LotteryApiManager(serverUrl);
                }
            }
        }
        return instance;
    }
}
