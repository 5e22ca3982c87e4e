/*
 * Posts a client error report to the server through MaiMaiAgent.appReportInfo, bundling the
 * message with the user id, app version, device brand and model, and Android SDK level.
 * reportError is reportErrorWithLog with an empty log file URL. The call is asynchronous, and both
 * success and failure are only written to the local log.
 */
package com.melnotia.maimai.analytics;

import android.os.Build;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.AppInfo;

import java.util.HashMap;
import java.util.Map;

public class ClientErrorReporter {
    public static final String WALLET_TYPE = "Wallet"; //支付相关
    public static final String ANALYZE_LOG_TYPE = "analyze_log"; //用户数据分析
    private static String LOG_TAG = "AppReportUtil";

    public static void reportError(String errorName, String cause) {
        reportErrorWithLog(errorName, cause, "");
    }

    /**
     * 错误上报
     */
    public static void reportErrorWithLog(String errorName, String cause, String logFileUrl) {
        // Raw Map because the values mix types; its keys are the request's field names.
        Map map = new HashMap<>();
        map.put("type", errorName);
        map.put("msg", cause);
        map.put("uid", UserSessionHelper.getUid2());
        map.put("appVersion", AppInfo.appVersion);
        map.put("model", AppInfo.getDeviceBrand() + " " + AppInfo.getDeviceModel());
        // SDK_INT is the API level number, so a device on API level 33 reports "Android 33".
        map.put("os", "Android " + Build.VERSION.SDK_INT);
        // Empty string when called through reportError.
        map.put("logFileUrl", logFileUrl);
        MaiMaiAgent.appReportInfo(map).subscribe(new BaseObserver<HttpResponse<String>>() {
            @Override
            public void onSuccess(HttpResponse<String> value) {
                logResponse(value);
            }

            @Override
            public void onFailure(BaseException error) {
                // Appending "" turns a null message into the text "null" instead of passing null
                // to the logger.
                Logger.forTag(LOG_TAG).e(error.getMessage() + "");
            }


            public void logResponse(HttpResponse<String> value) {
                Logger.forTag("MaiMaiAgent").i("/support/report/clientError: %s", value);
            }
        });
    }


}
