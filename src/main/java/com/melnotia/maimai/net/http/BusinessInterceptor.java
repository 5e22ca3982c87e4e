/*
 * Marks upload requests to the trace-report path as gzip-encoded binary and passes all other
 * requests on unchanged.
 */
package com.melnotia.maimai.net.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BusinessInterceptor implements Interceptor {

    public static final String TAG = "GzipInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        if (url.contains("/support/report/traceInfo")) {
            // Both headers are appended with addHeader, not replaced, and the original body is
            // posted again as is; any URL that merely contains the path matches.
            request = request.newBuilder()
                    .addHeader("Content-Encoding", "gzip")
                    .addHeader("Content-Type", "application/octet-stream;charset=UTF-8")
                    .post(request.body())
                    .build();

        }
        return chain.proceed(request);
    }
}
