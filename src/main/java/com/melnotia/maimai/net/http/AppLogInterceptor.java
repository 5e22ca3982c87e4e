/*
 * Wraps each OkHttp call to record start and end entries in the log manager under a per-request
 * track id, which is also sent as the mm-trace-id header. The reply body is buffered, and unzipped
 * when gzip, to read the app's result code from its first bytes and, in debug builds, to print it.
 * The same response object is returned, with its body still readable. On any failure the error is
 * mapped to a numeric code and logged, the server host and a public site are pinged, and the error
 * is rethrown. The listed noisy paths are logged at most once per ten minutes.
 */
package com.melnotia.maimai.net.http;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;
import android.util.Log;

import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.common.AppCommon.DebugConfig;
import com.melnotia.maimai.log.LogManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public final class AppLogInterceptor implements Interceptor {
    private static final String TAG = "AppLogInterceptor";
    private static final Charset UTF8 = Charset.forName("UTF-8");


    /**
     * Maps each throttled path to the time it was last logged; the initial 0 makes the first
     * request on each path always pass the ten-minute check.
     */
    private Map<String, Long> pathFilterMaps = new HashMap<String, Long>() {
        {
            // 钱包流水
            put("/wallet/broadcast/getList", 0L);
            // 上报心跳
            put("/room/heartbeat/heartbeat", 0L);
            put("/support/report/traceInfo", 0L);
        }
    };

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String path = request.url().encodedPath();
        // The id is drawn even for throttled requests, so ids seen in the log may skip numbers.
        long trackId = LogManager.getInstance().addAndGetTrackId();

        if (pathFilterMaps.get(path) != null) {
            // Within ten minutes (600,000 ms) of the last logged call, the request goes through
            // with no log entries, no trace header and no code parsing; otherwise the time is
            // stored and the call is logged as usual.
            if ((System.currentTimeMillis() - pathFilterMaps.get(path)) < 10* 60 * 1000L) {
                return chain.proceed(request);
            } else {
                pathFilterMaps.put(path, System.currentTimeMillis());
            }
        }

        Logger.tag(TAG).info("Request {url: \"%s\"}", request.url());
        LogManager.getInstance().insertLogItem("hs", trackId, path, 0, 0);
        Response response = null;
        try {
            // The trace header is added only to logged requests, and the "hs" entry written before
            // it pairs with the "he" entry written on success or failure under the same track id.
            response = chain.proceed(request.newBuilder().addHeader("mm-trace-id", "" + trackId).build());

            //read buffer
            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();
            BufferedSource source = responseBody.source();
            // Asking for Long.MAX_VALUE bytes pulls the whole body into the source's buffer
            // without consuming it, so the caller can still read the body in full.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            if ("gzip".equalsIgnoreCase(response.headers().get("Content-Encoding"))) {
                GzipSource gzippedResponseBody = null;
                try {
                    // A clone is unzipped so the original buffered bytes stay compressed for the
                    // caller; the local buffer then holds the plain text used below.
                    gzippedResponseBody = new GzipSource(buffer.clone());
                    buffer = new Buffer();
                    buffer.writeAll(gzippedResponseBody);
                } finally {
                    if (gzippedResponseBody != null) {
                        gzippedResponseBody.close();
                    }
                }
            }
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                // A charset named in Content-Type overrides the UTF-8 default.
                charset = contentType.charset(UTF8);
            }

            int appCode = 200;
            // contentLength is -1 when unknown, which still enters this block; only an explicit
            // zero length skips printing and code parsing.
            if (contentLength != 0) {
                if (DebugConfig.isDebug()) {
                    printLog(request, response, buffer, charset);
                }

                // Expects a body that starts like {"code":200,"msg":...}: the text before the
                // first comma is split at the colon, giving 200. Only the first 30 bytes are read.
                // A value that is not a number leaves 200 and the response passes on.
                String code = buffer.clone().readString(30L, charset);
                Logger.tag(TAG).debug("code string = " + code);

                if (!TextUtils.isEmpty(code) && code.contains(",")) {
                    String codeHead = code.split(",")[0];
                    if (codeHead.contains(":")) {
                        try {
                            appCode = Integer.valueOf(codeHead.split(":")[1]);
                        } catch (NumberFormatException e) {
                            // not a number: appCode stays 200
                        }
                        Logger.tag(TAG).debug("code code= " + appCode);
                    }
                }
            }
            Logger.tag(TAG).info("Response{url: \"%s\", code: %s, result: \"OK\"", request.url(), response.code());
            LogManager.getInstance().insertLogItem("he", trackId, path, response.code(), appCode);

            return response;
        } catch (Throwable throwable) {
            Logger.tag(TAG).info("Response{url: \"%s\", message: \"%s\", result: \"ERROR\"", request.url(), throwable.toString());
            // The code is 1000 for any error, 1001 for a socket timeout, and 1002 for a network
            // error or an unknown host; the same value fills both code fields of the "he" entry.
            int httpCode = 1000;
            if (throwable instanceof SocketTimeoutException) {
                httpCode = 1001;
            } else if (throwable instanceof NetworkErrorException || throwable instanceof UnknownHostException) {
                httpCode = 1002;
            }
            trace();
            LogManager.getInstance().insertLogItem("he", trackId, path, httpCode, httpCode);
            // A response exists here only if the failure came after proceed, for example while
            // buffering or unzipping the body; it is closed before the error is rethrown.
            if (response != null) {
                response.close();
            }
            throw throwable;
        }
    }

    private void trace() {
        Ping.onAddress(AppConfig2.ServerConfig.BASE_URL.split("//")[1])
                .setTimeOutMillis(2000)
                .setTimes(5)
                .doPing(new Ping.PingListener() {
                    @Override
                    public void onFinished(PingStats pingStats) {
                        Logger.info("ping PingStats %s", pingStats);
                    }


                    @Override
                    public void onError(Exception e) {
                        Logger.info("ping Exception", e);
                    }


                    @Override
                    public void onResult(PingResult pingResult) {
                        Logger.info("ping PingResult %s", pingResult);
                    }
                });

        Ping.onAddress("www.google.com")
                .setTimeOutMillis(2000)
                .setTimes(5)
                .doPing(new Ping.PingListener() {
                    @Override
                    public void onFinished(PingStats pingStats) {
                        Logger.info("ping PingStats %s", pingStats);
                    }


                    @Override
                    public void onError(Exception e) {
                        Logger.info("ping Exception", e);
                    }


                    @Override
                    public void onResult(PingResult pingResult) {
                        Logger.info("ping PingResult %s", pingResult);
                    }
                });
    }

    /**
     * Debug-only dump of the method, URL, headers and full body; the body is read from a clone so
     * the buffer stays intact for the code parsing that follows.
     */
    private void printLog(Request request, Response response, Buffer buffer, Charset charset) {
        Log.println(Log.DEBUG, TAG,
                "\n\uD83D\uDE00"
                        + "\n===========================Header==========================="
                        + "\nMethod          : " + request.method()
                        + "\nRequest  url    : " + request.url()
                        + "\nRequest  args   : " + request.toString()
                        + "\nRequest  headers: " + request.headers()
                        + "\nResponse headers: " + response.headers()
                        + "\n============================Body============================\n" +
                        buffer.clone().readString(charset)
                        + "\n\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07" +
                        "\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07" +
                        "\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07" +
                        "\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07" +
                        "\uD83D\uDE07End\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07" +
                        "\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07" +
                        "\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07" +
                        "\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07\uD83D\uDE07" +
                        "\n\n");
    }
}
