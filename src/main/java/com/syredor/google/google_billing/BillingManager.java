/*
 * Wraps the Google Play Billing client so callers can connect, load product details, buy one-off
 * products or subscriptions, and acknowledge or consume what was bought, with results reported
 * through BillingUpdatesListener. The client is built lazily by restartServiceConnection or the
 * listener-taking startServiceConnection, and connection state lives in mIsServiceConnected and
 * mBillingClientResponseCode. querySkuDetailsAsync fills mSkuDetailsMap by product id, and
 * launchBillingFlow and subscribe read from it, so details must be loaded before a purchase can
 * start. Purchases from updates and queries are kept in mPurchasesMap by token and removed again
 * when consumeAsync handles that token.
 */
package com.syredor.google.google_billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as the client's purchase listener when the client is built, so completed purchase
 * flows arrive in onPurchasesUpdated below.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String TAG = "BillingManager";

    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;

    /**
     * Used both as the context for building the client and as the host activity for every purchase
     * flow it launches.
     */
    private Activity mActivity;

    private final BillingUpdatesListener mBillingUpdatesListener;

    /**
     * Keyed by purchase token, so a purchase reported twice overwrites its earlier entry instead
     * of adding a second one.
     */
    private final Map<String, Purchase> mPurchasesMap = new HashMap<>();

    /**
     * Created on the first consumeAsync call; tokens are never removed, so each token is sent to
     * acknowledge or consume at most once per manager, even if that request fails.
     */
    private Set<String> mTokensToBeConsumed;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    /**
     * Holds the response code of the most recent setup callback; stays 0 until one arrives.
     */
    private int mBillingClientResponseCode;

    /**
     * Only assigned in subscribe's query callback and never cleared, so a match from an earlier
     * subscribe call is still used as the purchase to replace in later calls.
     */
    private Purchase currentSusProduct;

    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // Callback to notify about various billing events.
    public interface BillingUpdatesListener {
        /**
         * Receives the client's response code and debug message; purchases is null unless the code
         * is OK and the client supplied a list.
         */
        void onPurchasesUpdated(int responseCode, String debugMessage, List<Purchase> purchases);

        /**
         * Receives the merged in-app and unacknowledged subscription purchases, or null when there
         * are none.
         */
        void onQueryPurchasesUpdated(int responseCode, List<Purchase> purchases);

        /**
         * Receives the token and the response code of an acknowledge or consume request.
         */
        void onConsumeFinished(String token, int result);
    }


    /**
     * No client is built here; one of the connection methods that builds it must run before any
     * query or purchase.
     */
    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {

        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
    }

    /**
     * Only connects a client that already exists; if none has been built yet the call does nothing
     * and the runnable never runs.
     */
    public void startServiceConnection(Runnable executeOnSuccess) {

        if (mBillingClient == null) {

            return;
        }

        mBillingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // The runnable runs only on OK; other setup codes just get recorded.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            mIsServiceConnected = true;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                        }
                        // Recorded after the runnable has run, so code inside the runnable that
                        // reads getBillingClientResponseCode still sees the previous value.
                        mBillingClientResponseCode = billingResult.getResponseCode();
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        mIsServiceConnected = false;
                    }
                });
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // A failed or cancelled flow, or an OK result with no list, reaches the listener with null
        // purchases and leaves mPurchasesMap unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {

                String purchaseToken = purchase.getPurchaseToken();
                mPurchasesMap.put(purchaseToken, purchase);
            }

            mBillingUpdatesListener.onPurchasesUpdated(billingResult.getResponseCode(), billingResult.getDebugMessage(), purchases);
        } else {
            mBillingUpdatesListener.onPurchasesUpdated(billingResult.getResponseCode(), billingResult.getDebugMessage(), null);
        }
    }

    /**
     * 启动购买
     */
    public void launchBillingFlow(final String sku, final String type, final String group, final String uid, String oldSubProductId) {

        // Subscriptions go through subscribe, and only when uid is non-empty and not "0";
        // otherwise the call returns without starting a flow or notifying anyone.
        if (BillingClient.ProductType.SUBS.equals(type)) {
            if (!"0".equals(uid) && !TextUtils.isEmpty(uid))
                subscribe(sku, group, uid, oldSubProductId);
            return;
        }

        // Runs at once when connected; otherwise it reconnects first and runs this only if setup
        // returns OK.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Needs details loaded earlier by querySkuDetailsAsync; an unknown id or a missing
                // client ends the request silently.
                ProductDetails itemInfo = mSkuDetailsMap.get(sku);

                if (itemInfo == null || mBillingClient == null)
                    return;

                List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
                productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(itemInfo).build());

                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productList)
                        .setObfuscatedAccountId(uid)
                        .build();

                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    /**
     * Queries owned subscriptions first so that a matching one can be replaced, then launches the
     * new subscription from the same callback; the client must already exist.
     */
    public void subscribe(final String sku, final String subGroup, final String uid, String oldSubProductId) {
        Log.d("BillingManager", "subscribe:" + sku + ",group:" + subGroup);

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                (billingResult, purchaseList) -> {

                    // An owned product matches when its id contains subGroup or equals
                    // oldSubProductId; for example group "vip" matches an owned "vip_month". With
                    // several matches the last one checked wins, and an empty subGroup skips
                    // matching entirely, even for oldSubProductId.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK && !purchaseList.isEmpty()) {
                        if (!TextUtils.isEmpty(subGroup)) {
                            for (Purchase purchase : purchaseList) {
                                Log.d("BillingManager", "purchase:" + purchase.toString());

                                List<String> skus = purchase.getProducts();
                                for (String purchaseSub : skus) {
                                    Log.d("BillingManager", "sku:" + purchaseSub);

                                    if (!TextUtils.isEmpty(purchaseSub) && (purchaseSub.contains(subGroup) || (!TextUtils.isEmpty(oldSubProductId) && oldSubProductId.equals(purchaseSub)))) {
                                        currentSusProduct = purchase;
                                    }
                                }
                            }
                        }
                    }

                    // The details lookup happens even when the purchase query failed, so the new
                    // subscription can still launch, just without a replacement.
                    ProductDetails itemInfo = mSkuDetailsMap.get(sku);

                    if (itemInfo == null) {
                        return;
                    }

                    List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
                    String offerToken = "";
                    // The first offer listed in the details is always used; with no offers the
                    // token stays empty.
                    if (itemInfo.getSubscriptionOfferDetails() != null && !itemInfo.getSubscriptionOfferDetails().isEmpty()) {
                        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = itemInfo.getSubscriptionOfferDetails();
                        offerToken = offerDetailsList.get(0).getOfferToken();
                    }
                    productList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(itemInfo)
                            .setOfferToken(offerToken)
                            .build());


                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productList)
                            .setObfuscatedAccountId(uid);

                    // When an owned subscription matched, the flow becomes an upgrade or downgrade
                    // of that purchase's token, charged at full price.
                    if (currentSusProduct != null) {
                        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(currentSusProduct.getPurchaseToken())
                                .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                                .build();
                        Log.d("BillingManager", "ReplacementMode:CHARGE_FULL_PRICE");
                        builder.setSubscriptionUpdateParams(subscriptionUpdateParams);
                    }

                    BillingResult result = mBillingClient.launchBillingFlow(mActivity, builder.build());
                    int responseCode = result.getResponseCode();
                }
        );
    }

    /**
     * The connection is ended and the client dropped only when it is ready; a client that is not
     * ready is kept. The details cache is cleared either way, so purchases fail silently until
     * details are queried again.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

        mSkuDetailsMap.clear();
    }

    /**
     * Cache of product details keyed by product id, read by both purchase paths.
     */
    private Map<String, ProductDetails> mSkuDetailsMap = new HashMap<>();

    /**
     * Every id in skuList is queried with the same product type; if no client exists nothing is
     * sent and the listener is never called.
     */
    public void querySkuDetailsAsync(String type, final List<String> skuList, final ProductDetailsResponseListener listener) {

        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : skuList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(type)
                    .build();
            productList.add(product);
        }

        builder.setProductList(productList);

        if (mBillingClient != null) {
            try {
                mBillingClient.queryProductDetailsAsync(
                        builder.build(),
                        new ProductDetailsResponseListener() {
                            // Guards against the client delivering this response more than once,
                            // so the cache update and caller callback happen only once per query.
                            private boolean alreadyFinished = false; // --- check to make sure we don't finish twice

                            @Override
                            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> skuDetailsList) {
                                if (alreadyFinished) {
                                    return;
                                }
                                alreadyFinished = true;
                                // New results are merged into the cache; ids fetched by earlier
                                // queries stay cached even if absent from this response.
                                for (int i = 0, n = skuDetailsList.size(); i < n; i++) {
                                    ProductDetails skuDetails = skuDetailsList.get(i);
                                    String sku = skuDetails.getProductId();
                                    mSkuDetailsMap.put(sku, skuDetails);
                                }
                                if (listener != null) {
                                    listener.onProductDetailsResponse(result, skuDetailsList);
                                }
                            }
                        }
                );
            } catch (OutOfMemoryError error) {
                // Running out of memory while sending the query is only logged, and the listener
                // is then not called.
                error.printStackTrace();
            }
        }
    }


    /**
     * Subscription tokens are acknowledged, while every other type is consumed so the product can
     * be bought again.
     */
    public void consumeAsync(final String token, final String type) {
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(token)) {

            return;
        }
        mTokensToBeConsumed.add(token);

        if (BillingClient.ProductType.SUBS.equals(type)) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    // Only a successful acknowledge is reported; failures produce no callback, and
                    // the token still cannot be retried because it stays in mTokensToBeConsumed.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // 处理消耗商品的情况...

                        if (mBillingUpdatesListener != null)
                            mBillingUpdatesListener.onConsumeFinished(token, BillingResponseCode.OK);
                    }
                }
            };

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();

            // The purchase is dropped from the map before the acknowledge result is known.
            mPurchasesMap.remove(token);

            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            return;
        }

        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Unlike the acknowledge path, every consume result is forwarded, including
                // failures.
                if (mBillingUpdatesListener != null)
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());

            }
        };

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();

        // Without a client the consume request is skipped, but the token was already recorded
        // above, so a later call with the same token returns early.
        if (mBillingClient != null) {
            mBillingClient.consumeAsync(consumeParams, listener);

            mPurchasesMap.remove(token);
        }
    }


    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }


    /**
     * Called once queryPurchases has gathered both purchase types; returns without notifying if
     * destroy has dropped the client meanwhile.
     */
    private void onQueryPurchasesFinished(int result, List<Purchase> purchaseList) {
        // Have we been disposed of in the meantime? If so, then quit
        if (mBillingClient == null) {
            return;
        }
        // An empty result reaches the listener as null rather than an empty list.
        if (purchaseList.isEmpty()) {
            mBillingUpdatesListener.onQueryPurchasesUpdated(result, null);
            return;
        }

        for (Purchase purchase : purchaseList) {
            String purchaseToken = purchase.getPurchaseToken();
            mPurchasesMap.put(purchaseToken, purchase);
        }

        mBillingUpdatesListener.onQueryPurchasesUpdated(result, purchaseList);
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public boolean areSubscriptionsSupported() {

        // Requires the client to exist; the answer comes straight from the client's feature check.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        billingResult.getResponseCode();
        return billingResult.getResponseCode() == BillingResponseCode.OK;

    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {

        // Without a client the query is skipped and the listener is not called.
        if (mBillingClient == null)
            return;

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // In-app purchases are fetched first; if that query fails the listener is never called.
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList1) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {

                    // Subscriptions are queried only when the feature check succeeds; otherwise
                    // the in-app list is reported alone.
                    if (areSubscriptionsSupported()) {

                        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();

                        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList2) {
                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                    for (Purchase purchase : purchaseList2) {
                                        // Only subscriptions not yet acknowledged are appended to
                                        // the in-app list, so acknowledged ones never reach the
                                        // listener.
                                        if (!purchase.isAcknowledged())
                                            purchaseList1.add(purchase);
                                    }
                                }

                                // Reported as OK even when the subscription query failed, in which
                                // case the list holds only in-app purchases.
                                onQueryPurchasesFinished(BillingResponseCode.OK, purchaseList1);

                            }
                        });
                    } else {
                        onQueryPurchasesFinished(BillingResponseCode.OK, purchaseList1);
                    }
                }
            }
        });
    }

    /**
     * Builds the client on first use, registering this class as its purchase listener, then
     * connects and runs the runnable on a successful setup.
     */
    private void restartServiceConnection(final Runnable executeOnSuccess) {

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity)
                    .enablePendingPurchases() //注意：对于所有应用程序，都必须调用 enablePendingPurchases() 以避免崩溃。
                    .setListener(this)
                    .build();
        }

        mBillingClient.startConnection(new BillingClientStateListener() {

            // Guards against a second setup callback re-running the runnable.
            private boolean alreadyFinished = false; // --- check to make sure we don't finish twice

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (alreadyFinished) {
                    return;
                }
                alreadyFinished = true;
                mBillingClientResponseCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }


    /**
     * Returns without calling the listener when the client is already connected or connecting, so
     * callers must not wait on a callback in that case.
     */
    public void startServiceConnection(ServiceConnectedListener listener) {

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity)
                    .enablePendingPurchases() //注意：对于所有应用程序，都必须调用 enablePendingPurchases() 以避免崩溃。
                    .setListener(this)
                    .build();
        }


        if (mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED
                || mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            Log.d(TAG, "正在连接中...");
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {

            private boolean alreadyFinished = false; // --- check to make sure we don't finish twice

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (alreadyFinished) {
                    return;
                }
                alreadyFinished = true;
                mBillingClientResponseCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsServiceConnected = true;

                }

                // The listener hears every first setup result, OK or not, with the code also saved
                // for getBillingClientResponseCode.
                listener.onServiceConnected(mBillingClientResponseCode, billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Decides by mIsServiceConnected, which only the setup and disconnect callbacks change, so a
     * request made while a connection is still pending starts another connection attempt.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            restartServiceConnection(runnable);
        }
    }

    private boolean verifyValidSignature(String signedData, String signature) {

        return true;
    }

    /**
     * Receives the setup response code and the client's debug message.
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int tag, String str);
    }
}
