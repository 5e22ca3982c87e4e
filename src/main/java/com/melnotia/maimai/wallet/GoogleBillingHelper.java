/*
 * Wraps one BillingClient whose purchase listener is this object. The constructor starts the
 * connection and calls onConnected only when setup returns OK, so callers should wait for it
 * before querySkuDetails or launchBilling. Results of a launched purchase arrive in
 * onPurchasesUpdated, which forwards only OK results with a non-null list. The caller then records
 * the order and calls consume with the purchase token, and onConsumed reports the response code
 * whether consumption worked or not. release ends the connection when the screen is done.
 */
package com.melnotia.maimai.wallet;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melnotia.log.Logger;
import com.melnotia.maimai.net.model.pay.PayOrder;

import java.util.List;

/**
 * Google Play purchases of one screen: connects on construction, queries products, launches a
 * purchase, hands the bought ones to the callback and consumes them once the server has the order.
 */
public class GoogleBillingHelper implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingHelper";
    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient client;

    public GoogleBillingHelper(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Pending purchases are enabled for one-time products, so a purchase handed to the
        // callback may still be pending rather than paid.
        client = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Logger.tag(TAG).log("setup code=%s %s", result.getResponseCode(), result.getDebugMessage());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Any other setup code is only logged: onConnected is not called and nothing
                    // retries.
                    callback.onConnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here reconnects the client.
                Logger.tag(TAG).log("disconnected");
            }
        });
    }

    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener listener) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), listener);
    }

    public void launchBilling(SkuDetails skuDetails) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /** Consumes the purchase of the order; the callback hears the result either way. */
    public void consume(PayOrder order, String purchaseToken) {
        // The order is captured by the lambda and handed back with the token, so the callback
        // knows which order the result belongs to.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (result, token) -> callback.onConsumed(order, token, result.getResponseCode()));
    }

    public void release() {
        client.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Logger.tag(TAG).log("purchases code=%s %s", result.getResponseCode(), purchases);
        // Non-OK codes, such as a cancelled or failed purchase, and a null list are logged but
        // never reach the callback.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            callback.onPurchasesUpdated(purchases);
        }
    }

    public interface BillingCallback {
        void onConnected();

        void onConsumed(PayOrder order, String purchaseToken, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}
