/*
 * Sends app analytics to Firebase Analytics and, for builds whose channel name starts with
 * kito-Android-fb in any letter case, to the Facebook AppEventsLogger, often also posting a
 * pipe-separated line to the app server through MaiMaiAgent.log2Server. A lazily created singleton
 * holds the one FirebaseAnalytics handle, and every Firebase event goes through logEvent3, which
 * stamps the channel onto its Bundle. The Facebook methods build a new logger from the caller's
 * Context for each event. logRetention first fetches key/value pairs from the server and only
 * sends them on to Facebook, Firebase and the server log once the response arrives.
 */
package com.melnotia.maimai.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnotia.log.Logger;
import com.melnotia.maimai.ClientContext.ClientIdHolder;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppGlobals;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.EventResult;
import com.melnotia.maimai.utils.AppInfo;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class AnalyticsTracker {

    /**
     * Volatile so that a thread that reads a non-null value in the unlocked check of getInstance
     * also sees the fields the constructor set.
     */
    private static volatile AnalyticsTracker INSTANCE;
    private static final Object LOCK = new Object();
    /**
     * Assigned once in the constructor; the null checks around it turn each call into a no-op if
     * it is ever null.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops a thread that waited on LOCK from building a second instance.
     */
    public static AnalyticsTracker getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new AnalyticsTracker();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Shorter alias that returns the same singleton.
     */
    public static AnalyticsTracker get() {
        return getInstance();
    }

    /**
     * Runs on the first getInstance call, so the application context in AppGlobals must already be
     * set by then.
     */
    private AnalyticsTracker() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppGlobals.AppContext.getContext());
    }

    public final void setUserProperty(String key, String value) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(key, value);
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so such ids are dropped and any id set
     * earlier stays in place.
     */
    public final void setUserId(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserId(id);
            }
        }
    }


    /**
     * Logs an event with no caller parameters; logEvent3 then supplies a Bundle that holds only
     * the channel.
     */
    public void logEvent2(String eventName) {
        logEvent3(eventName, (Bundle) null);
    }

    /** logEvent2 under the names that the screens call. */
    public void logEvent(String eventName) {
        logEvent2(eventName);
    }

    /**
     * Another alias of logEvent2.
     */
    public void onEvent(String eventName) {
        logEvent2(eventName);
    }

    /**
     * A caller's Bundle is changed in place, and its channel entry is overwritten. For example, a
     * Bundle carrying channel=x is sent with the app's channel instead.
     */
    public void logEvent3(String eventName, Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        params.putString("channel", AppInfo.getChannel());
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Case-insensitive prefix test. A null channel name gives false, and a channel such as
     * KITO-ANDROID-FB-2 matches.
     */
    private boolean isFacebookChannel() {
        return AppInfo.channelName != null && AppInfo.channelName.toLowerCase().startsWith(("kito-Android-fb").toLowerCase());
    }

    /**
     * Alias of logPurchase2.
     */
    public void logPurchase(Context context, String orderId, double cost) {
        logPurchase2(context, orderId, cost);
    }

    public void logPurchase2(Context context, String orderId, double cost) {

        // Same test as isFacebookChannel, written inline; other channels log nothing.
        if (AppInfo.channelName != null && AppInfo.channelName.toLowerCase().startsWith(("kito-Android-fb").toLowerCase())) {
            Bundle params = new Bundle();
            params.putDouble("cost", cost);
            params.putString("channel", AppInfo.channelName);
            params.putString("orderId", orderId);
            // BigDecimal.valueOf goes through Double.toString, so a cost of 9.99 is reported as
            // 9.99 rather than its binary expansion; the currency is fixed to USD.
            AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(cost), Currency.getInstance("USD"), params);
        }


    }


    /**
     * Unlike the other Facebook methods, this one has no channel check, so it logs on every build.
     */
    public void logRegistration(Context context, String from) {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", from);
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration", params);
    }


    /**
     * The server request runs first, and nothing is sent anywhere until its response arrives.
     * There is no onFailure override here, so BaseObserver decides what a failed request does.
     */
    public void logRetention(final Context context, final String from) {
        MaiMaiAgent.logRetention()
                .subscribe(new BaseObserver<HttpResponse<List<EventResult>>>() {
                    @Override
                    public void onSuccess(HttpResponse<List<EventResult>> value) {
                        logRetentionResponse(value);
                    }

                    public void logRetentionResponse(HttpResponse<List<EventResult>> value) {
                        String channel = AppInfo.channelName;
                        // Logged before the channel test, so every response is written to the
                        // local log whatever the channel.
                        Logger.i("logRetention channel=%s value=%s from=%s", channel, value, from);
                        if (channel != null && channel.toLowerCase().startsWith(("kito-Android-fb").toLowerCase())) {
                            // A null data list ends the work, and an empty one sends nothing.
                            if (value.data != null) {
                                for (EventResult e : value.data) {
                                    Bundle params = new Bundle();
                                    params.putString("channel", AppInfo.channelName);
                                    params.putString("value", e.value);
                                    AppEventsLogger.newLogger(context).logEvent(e.key, params);
                                    // One Firebase logRetention2 event per entry, so a response
                                    // with three entries logs it three times.
                                    AnalyticsTracker.getInstance().logEvent2("logRetention2");

                                    // Line format is key|channel|deviceId|uid|iMMId|from. For
                                    // example, key k with from splash gives k|ch|dev|7|mm|splash.
                                    StringBuilder stringBuilder = new StringBuilder(e.key);
                                    stringBuilder.append("|").append(AppInfo.channelName).append("|")
                                            .append(AppInfo.getDeviceId()).append("|")
                                            .append(UserSessionHelper.getUid2()).append("|")
                                            .append(ClientIdHolder.get().iMMId).append("|")
                                            .append(from);

                                    // subscribe() with no observer starts the upload and ignores
                                    // its result.
                                    MaiMaiAgent.log2Server(stringBuilder.toString()).subscribe();
                                }
                            }

                        }
                    }
                });

    }


    /**
     * Logs the add-to-cart event for Facebook channel builds.
     */
    public void logAddToCart(Context context, String content, String contentId, double valueToSum) {

        if (isFacebookChannel()) {

            // Same field layout as logRetention, but the first field is fixed and a trailing |
            // stands where the from field would be, so the last field is empty.
            StringBuilder stringBuilder = new StringBuilder("logAddToCartEvent");
            stringBuilder.append("|").append(AppInfo.channelName).append("|")
                    .append(AppInfo.getDeviceId()).append("|")
                    .append(UserSessionHelper.getUid2()).append("|")
                    .append(ClientIdHolder.get().iMMId).append("|");
            MaiMaiAgent.log2Server(stringBuilder.toString()).subscribe();

            Bundle parameters = new Bundle();
            parameters.putString("fb_content", content);
            parameters.putString("fb_content_id", contentId);
            parameters.putString("fb_content_type", "clickitem");
            parameters.putString("fb_currency", Currency.getInstance("USD").getCurrencyCode());
            // valueToSum is passed as the event's numeric value, and the currency parameter is the
            // code string USD.
            AppEventsLogger.newLogger(context).logEvent("fb_mobile_add_to_cart", valueToSum, parameters);
        }
    }

    /**
     * wish list
     */
    public void logAddToWishlist(Context context) {
        if (isFacebookChannel()) {
            StringBuilder stringBuilder = new StringBuilder("logAddToWishlistEvent");
            stringBuilder.append("|").append(AppInfo.channelName).append("|")
                    .append(AppInfo.getDeviceId()).append("|")
                    .append(UserSessionHelper.getUid2()).append("|")
                    .append(ClientIdHolder.get().iMMId).append("|");
            MaiMaiAgent.log2Server(stringBuilder.toString()).subscribe();

            Bundle parameters = new Bundle();
            parameters.putString("fb_content", "mic");
            // String concatenation turns whatever getUid2 returns into text for the content id.
            parameters.putString("fb_content_id", "" + UserSessionHelper.getUid2());
            parameters.putString("fb_content_type", "mic10");
            parameters.putString("fb_currency", Currency.getInstance("USD").getCurrencyCode());
            // The value to sum is 0, so this event carries no amount.
            AppEventsLogger.newLogger(context).logEvent("fb_mobile_add_to_wishlist", 0, parameters);
        }
    }


    public void logSpendCredits(Context context, String content, String contentId, String contentType, double valueToSum) {
        if (isFacebookChannel()) {
            StringBuilder stringBuilder = new StringBuilder("logSpendCreditsEvent");
            stringBuilder.append("|").append(AppInfo.channelName).append("|")
                    .append(AppInfo.getDeviceId()).append("|")
                    .append(UserSessionHelper.getUid2()).append("|")
                    .append(ClientIdHolder.get().iMMId).append("|");
            MaiMaiAgent.log2Server(stringBuilder.toString()).subscribe();

            Bundle parameters = new Bundle();
            parameters.putString("fb_content", content);
            parameters.putString("fb_content_id", contentId);
            parameters.putString("fb_content_type", contentType);
            // Unlike logAddToCart, no currency parameter is set.
            AppEventsLogger.newLogger(context).logEvent("fb_mobile_spent_credits", valueToSum, parameters);
        }
    }
}
