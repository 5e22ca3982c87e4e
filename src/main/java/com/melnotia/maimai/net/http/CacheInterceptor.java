/*
 * Lets every request accept a cached response up to 90 days old by setting its Cache-Control to a
 * max-age of 90 days.
 */
package com.melnotia.maimai.net.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    public static final int MAX_AGE = 90;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(MAX_AGE, TimeUnit.DAYS)
                .build();

        // This replaces any Cache-Control the request already carried.
        return chain.proceed(request.newBuilder().cacheControl(cacheControl).build());
    }
}
