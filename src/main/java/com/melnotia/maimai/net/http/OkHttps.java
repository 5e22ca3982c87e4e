package com.melnotia.maimai.net.http;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The HTTP client every call shares: it sends the session token in the mm-token header (the
 * name of the web pages' cookie too), and logs each call through AppLogInterceptor.
 */
public final class OkHttps {
    public static final String TOKEN_HEADER = "mm-token";

    private static OkHttpClient baseClient;

    private OkHttps() {
    }

    public static synchronized OkHttpClient getBaseOkClient() {
        if (baseClient == null) {
            baseClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(withToken(chain.request())))
                    .addInterceptor(new BusinessInterceptor())
                    .addInterceptor(new AppLogInterceptor())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return baseClient;
    }

    /** The request with the session token, when there is one. */
    static Request withToken(Request request) {
        String token = RequestUtil.commonParam();
        return TextUtils.isEmpty(token) ? request : request.newBuilder().header(TOKEN_HEADER, token).build();
    }
}
