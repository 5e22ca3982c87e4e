/*
 * Reports app events to the Facebook App Events SDK through one lazily created shared instance.
 * Each method builds a fresh Bundle, creates a new AppEventsLogger for the given Context and logs
 * a single event, so no state is kept between calls.
 */
package com.melnotia.my_common_plugin.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class Analytics {
    private static volatile Analytics sPTAnalytics;
    private static final Object sObject = new Object();

    /**
     * Double-checked locking: the volatile field makes the unlocked check see a fully built
     * instance, and the recheck under the lock stops two threads from each creating one.
     */
    public static Analytics get() {
        if (null == sPTAnalytics) {
            synchronized (sObject) {
                if (null == sPTAnalytics) {
                    sPTAnalytics = new Analytics();
                }
            }
        }
        return sPTAnalytics;
    }


    /**
     * 线上购买事件
     *
     * @param price 商品价格
     * @param id    订单ID
     */
    public void logPurchaseEvent(Context mContext, String id, double price) {
        final Bundle parameters = new Bundle();
        parameters.putDouble("cost", price);
        parameters.putString("orderId", id);
        // The currency is fixed to USD, and the price is also copied into the cost parameter.
        AppEventsLogger.newLogger(mContext).logPurchase(
                BigDecimal.valueOf(price),
                Currency.getInstance("USD"),
                parameters
        );
    }

    /**
     * 完成注册事件
     */
    public void logCompleteRegistrationEvent(Context mContext, String name) {
        final Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", name);
        AppEventsLogger.newLogger(mContext).logEvent(
                "fb_mobile_complete_registration",
                parameters
        );
    }

    /**
     * 留存事件
     */
    public void logRetentionEvent(Context mContext) {
        final Bundle parameters = new Bundle();
        // Retention is logged under the event name Contact with no parameters.
        AppEventsLogger.newLogger(mContext).logEvent(
                "Contact",
                parameters
        );
    }

    /**
     * The key is used directly as the event name, with an empty parameter bundle.
     */
    public void logStandardEvent(Context context, String key) {
        final Bundle parameters = new Bundle();
        AppEventsLogger.newLogger(context).logEvent(
                key,
                parameters
        );
    }
}
