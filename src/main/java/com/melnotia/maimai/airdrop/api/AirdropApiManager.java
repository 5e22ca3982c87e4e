/*
 * Holds one lazily created Retrofit manager for AirdropApi, built from the app's server base URL.
 * A slash is appended to the URL when it lacks one.
 */
package com.melnotia.maimai.airdrop.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class AirdropApiManager extends BaseRetrofitManager<AirdropApi> {
    /**
     * volatile lets the unlocked first check see a fully built instance once another thread has
     * published it.
     */
    private static volatile AirdropApiManager instance;

    private static final Object LOCK = new Object();

    AirdropApiManager(String baseUrl) {
        super(baseUrl);
    }

    public static AirdropApiManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String baseUrl = AppConfig2.ServerConfig.BASE_URL;
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl = baseUrl + File.separator;
                    }
                    instance = new AirdropApiManager(baseUrl);
                }
            }

        }
        return instance;
    }
}
