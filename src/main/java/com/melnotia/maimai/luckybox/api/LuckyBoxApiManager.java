package com.melnotia.maimai.luckybox.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class LuckyBoxApiManager extends BaseRetrofitManager<LuckyBoxApi> {

    static private volatile LuckyBoxApiManager instance;
    private static final Object LOCK = new Object();

    /**
     * Lazily creates one shared instance. The base URL is read only on this first creation, so
     * later changes to AppConfig2.ServerConfig.baseUrl are not picked up.
     */
    public static LuckyBoxApiManager getInstance(){
        if(instance == null){
            synchronized (LOCK){
                if(instance == null){
                    String baseUrl = AppConfig2.ServerConfig.baseUrl;
                    if (!baseUrl.endsWith(File.separator)){
                        baseUrl += File.separator;
                    }
                    instance = new LuckyBoxApiManager(baseUrl);
                }
            }
        }
        return instance;
    }

    LuckyBoxApiManager(String baseUrl){
        super(baseUrl);
    }
}
