/*
 * Shows a dialog that sells one month-card product through Google Play billing, with a Huawei
 * channel selectable in the UI, and shows a countdown that event-bus ticks update. Opening the
 * dialog binds views, reads the store product id of the last ProductItem, and connects a
 * GoogleBillingHelper that loads its SkuDetails into skuDetailsList. A finished Google purchase
 * becomes a PayOrder that is posted to the server. Depending on the returned status, the order is
 * polled once after five seconds, consumed, or kept in pendingOrders for the retry loop. The
 * Handler's delayed tasks and the billing helper stay alive until onDestroy clears them.
 */
package com.melnotia.maimai.monthcard.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.monthcard.R;
import com.melnotia.maimai.monthcard.model.ProductItem;
import com.melnotia.maimai.monthcard.utils.SecondTickEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.utils.ToastUtils2;
import com.melnotia.maimai.wallet.GoogleBillingHelper;
import com.syredor.juhua.juhua_billing.juhua.HWBillingManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Built only through the static show method, which holds the activity, products, countdown and
 * header image so onViewCreated can use them.
 */
public class MonthCardOpenCardDialog extends BaseDialog {

    /**
     * Channel codes stored in payChannel; every branch that acts on the channel compares against
     * these two values.
     */
    private static final int SUBSCRIBE_GOOGLE_CHANNEL = 1;
    private static final int SUBSCRIBE_HUAWEI_CHANNEL = 2;

    private static final String logTag = MonthCardOpenCardDialog.class.getSimpleName();
    private PowerLinearLayout googlePayTypeLayout;
    private PowerLinearLayout huaweiPayTypeLayout;
    private TextView buyButton;
    private ImageView closeButton;
    private ImageView googlePayCheckIv;
    private ImageView huaweiPayCheckIv;

    /**
     * Invoked after the dialog tears itself down in onDismiss, so a caller learns of both the
     * close button and a completed consume.
     */
    private DismissCallback dismissCallback;
    /**
     * Starts at 1, the Google channel, so the Google check mark shows and a Google query runs on
     * first load.
     */
    private int payChannel = 1;
    private GoogleBillingHelper billingHelper;
    /**
     * Taken from the hosting activity in onViewCreated; Huawei consumes go through it.
     */
    private HWBillingManager walletManager;
    /**
     * Filled from the last successful SKU query and searched by sku in startPurchase, getSkuPrice
     * and getSkuTitle.
     */
    private List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog; it runs
     * the five-second status polls and the one-second retry loop, and onDestroy clears both.
     */
    private Handler handler = new Handler();
    /**
     * Only the successful SKU query response sets this, and nothing shown resets it, so once the
     * first query succeeds Google purchases stay enabled.
     */
    private boolean billingReady = false;
    /**
     * Ensures the extra reload after the first successful query happens once, since that reload
     * would otherwise trigger yet another query.
     */
    private boolean needsInitialQuery = true;
    private List<ProductItem> productItems;
    private TextView countdownTv;
    private ImageView dialogHeadIv;
    /**
     * Remaining seconds; each tick event takes one away, and the buy button refuses once it is 300
     * or less.
     */
    private long countdownSeconds;
    private MonthCardActivity activity;
    private String headImageUrl;

    private MonthCardOpenCardDialog(MonthCardActivity activity, List<ProductItem> productItems, long countdownSeconds, String imageUrl) {
        this.productItems = productItems;
        this.countdownSeconds = countdownSeconds;
        this.activity = activity;
        this.headImageUrl = imageUrl;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_open_card;
    }

    /**
     * Returns silently for a null activity or a null or empty product list, so the purchase code
     * below never sees an empty list. showAllowingStateLoss lets the dialog appear even after the
     * activity has saved its state.
     */
    public static void show(MonthCardActivity activity, List<ProductItem> productItems, long countdownSeconds, String imageUrl, DismissCallback callback) {
        if (activity == null || productItems == null || productItems.size() == 0) {
            return;
        }
        MonthCardOpenCardDialog dialog = new MonthCardOpenCardDialog(activity, productItems, countdownSeconds, imageUrl);
        dialog.setDismissCallback(callback);
        dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), MonthCardOpenCardDialog.class.getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any Huawei consume, which calls walletManager directly.
        walletManager = activity.getPayHandler();
        // Registering here lets onEnterRoomUsrNotify receive SecondTickEvent ticks for the
        // countdown.
        EventBusHelper.register(this);
        // Views must be bound before listeners are attached, because bindClickListeners
        // dereferences each view field.
        bindViews();
        bindClickListeners();
        // Starts the first product query, which leads to the Google billing connection.
        loadProducts(true);
    }

    private void bindViews() {
        buyButton = ((TextView) findViewById(R.id.btn_buy));
        closeButton = ((ImageView) findViewById(R.id.btn_dialog_close));
        googlePayTypeLayout = ((PowerLinearLayout) findViewById(R.id.google_pay_type_layout));
        huaweiPayTypeLayout = ((PowerLinearLayout) findViewById(R.id.huawei_pay_type_layout));
        googlePayCheckIv = (ImageView) findViewById(R.id.google_pay_check_iv);
        huaweiPayCheckIv = (ImageView) findViewById(R.id.huawei_pay_check_iv);
        countdownTv = (TextView) findViewById(R.id.open_dialog_time_tv);
        dialogHeadIv = (ImageView) findViewById(R.id.dialog_head_iv);
        // Shows the countdown right away; after this only tick events rewrite it.
        countdownTv.setText(activity.getResources().getString(R.string.month_card_countdown_end_in) + formatCountdown(countdownSeconds));
        ImageLoader2.load(activity, dialogHeadIv, headImageUrl);
        updatePayTypeVisibility();
    }

    /**
     * Exactly one check mark is visible, chosen by payChannel.
     */
    private void updatePayTypeVisibility() {
        googlePayCheckIv.setVisibility(payChannel == SUBSCRIBE_GOOGLE_CHANNEL ? View.VISIBLE : View.GONE);
        huaweiPayCheckIv.setVisibility(payChannel == SUBSCRIBE_HUAWEI_CHANNEL ? View.VISIBLE : View.GONE);
    }

    private void bindClickListeners() {
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boundary is inclusive. With 300 seconds left the buy is refused and a toast
                // is shown; with 301 it proceeds.
                if (countdownSeconds <= 5 * 60) {
                    ToastUtils2.show(ResourceUtils.getString(R.string.month_card_pay_left_time));
                    return;
                }
                startPurchase();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onDismiss so that views are unbound and the dismiss callback fires.
                onDismiss(getDialog());
            }
        });
        googlePayTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the selection actually changes, so repeated taps on the already
                // chosen channel do not requery.
                if (payChannel == SUBSCRIBE_HUAWEI_CHANNEL) {
                    payChannel = SUBSCRIBE_GOOGLE_CHANNEL;
                    updatePayTypeVisibility();
                    // Switching back to Google rebuilds the billing helper and queries SKUs again.
                    loadProducts(true);
                }
            }
        });
        huaweiPayTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payChannel == SUBSCRIBE_GOOGLE_CHANNEL) {
                    payChannel = SUBSCRIBE_HUAWEI_CHANNEL;
                    updatePayTypeVisibility();
                    // loadProducts still runs, but queryGoogleProducts returns early while the
                    // Huawei channel is chosen.
                    loadProducts(true);
                }
            }
        });
    }

    /**
     * Loops to the end so that only the last item's store product id is used; an empty list gives
     * an empty string, which makes loadProducts stop.
     */
    private String getLastStoreProductId() {
        String monthCardStoreProductId = "";
        ProductItem item = null;
        for (ProductItem o : productItems) {
            item = o;
        }
        if (item != null) {
            monthCardStoreProductId = item.getStoreProductId();
        }
        return monthCardStoreProductId;
    }

    /**
     * Returns the last item, or null for an empty list; purchase, order building and analytics all
     * use this single product.
     */
    private ProductItem getLastProductItem() {
        ProductItem item = null;
        for (ProductItem o : productItems) {
            item = o;
        }
        return item;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The order matters: unbind runs first, the base class then dismisses, and the callback
        // runs last, after the dialog is gone.
        unbind();
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Only the Google channel does anything here, and only after a successful SKU query. Picking
     * Huawei, or tapping before billing is ready, makes the button do nothing.
     */
    private void startPurchase() {

        ProductItem rechargeProductsItem = getLastProductItem();
        if (rechargeProductsItem == null) {
            return;
        }
        if (payChannel == SUBSCRIBE_GOOGLE_CHANNEL) {
            if (billingReady) {
                Logger.tag(logTag).d("购买月卡 rechargeProductsItem=%s", rechargeProductsItem);
                // Analytics is wrapped so that a failure in tracking cannot stop the purchase from
                // launching.
                try {
                    if (rechargeProductsItem != null) {
                        AnalyticsTracker.getInstance().logAddToCart(
                                getActivity(), rechargeProductsItem.getStoreProductId(),
                                "" + rechargeProductsItem.getProductId(),
                                rechargeProductsItem.getCost() / 100F);
                        AnalyticsTracker.getInstance().logEvent("logAddToCartEvent");
                    }
                } catch (Throwable t) {
                }
                SkuDetails skuDetails = null;
                // Matches the product's store id against the SKUs the store returned. A product
                // missing from the store response leaves skuDetails null, and the user is asked to
                // try again.
                for (SkuDetails o : skuDetailsList) {
                    if (o.getSku().equals(rechargeProductsItem.getStoreProductId())) {
                        skuDetails = o;
                        break;
                    }
                }
                if (skuDetails != null) {
                    // Opens the Play purchase flow. The outcome comes back later through
                    // onPurchasesUpdated on the helper callback.
                    billingHelper.launchBilling(skuDetails);
                } else {
                    dismissProgress();
                    ToastUtils.showShort(com.melnotia.maimai.wallet.R.string.please_try_again);
                }
            }
        }
    }

    private void refreshPayState() {
        if (payChannel == SUBSCRIBE_GOOGLE_CHANNEL) {
        }
    }

    /**
     * This mirrors submitGoogleOrder, except that title and price are sent as empty strings. The
     * final states consume through the Huawei pay helper instead of the billing helper. A request failure
     * records the order with empty signed data.
     */
    private synchronized void submitHuaweiOrder(final PayOrder order, final GoogleProdInfo info) {
        // Both outcome handlers go through addObserver, so the request is tied to the dialog's
        // subscriptions.
        dismissProgress();
        addObserver(MaiMaiAgent.walletPayOrderV2(order, info, "", "")
                .subscribeWith(new ResponseCallback<HttpResponse<PayResult>>() {

                    @Override
                    public void onSuccess(HttpResponse<PayResult> response) {
                        handleOrderResponse(response);
                    }

                    @Override
                    public void onFailure(BaseException error) {
                        // Network failure counts as one failed attempt for this orderId, either
                        // creating the pending entry or raising its count.
                        recordFailedOrder(order, info, "");
                        Logger.tag(logTag).d("下单失败 error");
                        // The generic toast is shown only when the error did not already show a
                        // server message.
                        if (!error.showServerMsg()) {
                            ToastUtils.showShort("Consume owned purchase fail");
                        }
                    }

                    public void handleOrderResponse(final HttpResponse<PayResult> response) {
                        Logger.tag(logTag).d("App下单成功 payResultHttpResponse=%s", response);
                        if (response.success) {
                            // A pending status gets exactly one status poll, five seconds later,
                            // using the server's appOrderId. A failed poll is only logged and is
                            // not retried.
                            if ("CODE_PENDING".equals(response.data.statusCode)) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addObserver(MaiMaiAgent.walletPayAcquire(response.data.appOrderId)
                                                .subscribeWith(new ResponseCallback<HttpResponse<PayResult>>() {

                                                    @Override
                                                    public void onSuccess(HttpResponse<PayResult> response) {
                                                        handleAcquireResponse(response);
                                                    }

                                                    @Override
                                                    public void onFailure(BaseException error) {
                                                        Logger.tag(logTag).d("轮询订单状态 walletPayAcquire");
                                                    }

                                                    public void handleAcquireResponse(final HttpResponse<PayResult> response) {
                                                        Logger.tag(logTag).d("轮询订单状态 walletPayAcquire=%s", response);
                                                        if (response.success) {
                                                            // Both terminal statuses drop the order from the
                                                            // retry map and consume the purchase, so the item is
                                                            // released whether the server accepted or rejected
                                                            // it; any other status leaves things as they are.
                                                            if (!"CODE_PENDING".equals(response.data.statusCode)) {
                                                                if ("CODE_SUCCESS".equals(response.data.statusCode)) {
                                                                    // 订单成功了
                                                                    removePendingOrder(order.orderId);
                                                                    consumePurchase(info.purchaseData, order.orderId);
                                                                } else if ("CODE_FAIL".equals(response.data.statusCode)) {
                                                                    // 订单失败了
                                                                    removePendingOrder(order.orderId);
                                                                    consumePurchase(info.purchaseData, order.orderId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }));
                                    }
                                }, 5000);
                            } else {
                                // A status decided immediately gets the same terminal handling as
                                // the polled case, with no delay.
                                if ("CODE_SUCCESS".equals(response.data.statusCode)) {
                                    removePendingOrder(order.orderId);
                                    consumePurchase(info.purchaseData, order.orderId);
                                } else if ("CODE_FAIL".equals(response.data.statusCode)) {
                                    removePendingOrder(order.orderId);
                                    consumePurchase(info.purchaseData, order.orderId);
                                }
                            }
                        } else {
                            // 记录失败的订单 稍后重试
                            recordFailedOrder(order, info, "");
                        }
                    }
                }));

    }

    /**
     * Called only on a terminal server status; this is what ends retries for an order.
     */
    private void removePendingOrder(String orderId) {
        pendingOrders.remove(orderId);
    }

    /**
     * The first failure stores a PendingOrder with count 1 and later failures add 1. The scan then
     * asks whether any pending order still has retries left, and starts the retry loop if one
     * does. Example: a second failure moves the count from 1 to 2, shouldRetry still returns true,
     * and the loop is scheduled.
     */
    private void recordFailedOrder(PayOrder order, GoogleProdInfo info, String sigData) {
        boolean needRetry = false;

        if (pendingOrders.containsKey(order.orderId)) {
            PendingOrder pendingOrder = pendingOrders.get(order.orderId);
            // The entry is looked up again and changed in place. The count lives on the stored
            // object, so no put is needed.
            pendingOrders.get(order.orderId).retryCount += 1;
        } else {
            PendingOrder pendingOrder = new PendingOrder(order, info, sigData, 1);
            pendingOrders.put(order.orderId, pendingOrder);
        }

        Iterator iterator = pendingOrders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            PendingOrder o = (PendingOrder) entry.getValue();
            if (shouldRetry(o.order.orderId)) {
                needRetry = true;
                break;
            }
        }

        if (needRetry) {
            scheduleRetry();
        }
    }

    /**
     * Runs one second after scheduling and then reposts itself every second. It keeps running
     * until onDestroy removes all handler callbacks, even after the map is empty.
     */
    private void scheduleRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pendingOrders.size() <= 0) {
                        return;
                    }
                    Iterator iterator = pendingOrders.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        // Iterating a ConcurrentHashMap while other code removes entries does not
                        // throw; the iterator may or may not see those changes.
                        final PendingOrder po = (PendingOrder) entry.getValue();
                        Logger.w("下单重试：" + ",orderId:" + po.order.orderId + ",count" + po.retryCount);
                        if (shouldRetry(po.order.orderId)) {
                            // The order's chId picks the resubmit path: "huawei" and "google"
                            // match the two submit methods, and any other value is skipped but
                            // still counted.
                            if ("huawei".equals(po.order.chId)) {
                                submitHuaweiOrder(po.order, po.info);
                            } else if ("google".equals(po.order.chId)) {
                                submitGoogleOrder(po.order, po.info, po.signedData);
                            }
                            // Each resubmit counts as an attempt right away, separate from the
                            // request's own outcome. Trace: the first failure gives count 1, one
                            // tick resubmits and raises it to 2, the next tick does the same and
                            // raises it to 3, and after that shouldRetry refuses.
                            recordFailedOrder(po.order, po.info, po.signedData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * An orderId not in the map counts as retryable. A stored order is retryable while its count
     * is below 3, so counts 1 and 2 pass and 3 stops.
     */
    private boolean shouldRetry(String orderId) {
        if (!pendingOrders.containsKey(orderId)) {
            return true;
        }
        PendingOrder po = pendingOrders.get(orderId);
        if (po.retryCount < 3) {
            return true;
        }
        return false;
    }

    /**
     * Maps a store orderId to its unresolved order. It is a concurrent map because orders arrive
     * on an IO thread while the handler loop iterates it.
     */
    ConcurrentHashMap<String, PendingOrder> pendingOrders = new ConcurrentHashMap<>();

    /**
     * Holds everything needed to resend an order. signedData is the purchase token for Google, and
     * the empty string for Huawei.
     */
    private class PendingOrder {
        PayOrder order;
        String signedData;
        GoogleProdInfo info;
        int retryCount;

        public PendingOrder(PayOrder order, GoogleProdInfo info, String signedData, int retryCount) {
            this.order = order;
            this.info = info;
            this.signedData = signedData;
            this.retryCount = retryCount;
        }
    }

    /**
     * The server request carries the currency code and price of the matching SkuDetails, both
     * empty when the sku is not in skuDetailsList. It is synchronized because purchases can submit
     * from IO threads while the retry loop resubmits.
     */
    private synchronized void submitGoogleOrder(final PayOrder order, final GoogleProdInfo info, final String signedData) {
        dismissProgress();
        addObserver(MaiMaiAgent.walletPayOrderV2(order, info, getSkuTitle(order.sku), getSkuPrice(order.sku))
                .subscribeWith(new ResponseCallback<HttpResponse<PayResult>>() {

                    @Override
                    public void onSuccess(HttpResponse<PayResult> response) {
                        handleOrderResponse(response);
                    }

                    @Override
                    public void onFailure(BaseException error) {
                        Logger.tag(logTag).d("下单失败 error");
                        // Unlike the Huawei path, a Google network failure shows no toast and only
                        // enters the retry bookkeeping.
                        recordFailedOrder(order, info, signedData);
                    }

                    public void handleOrderResponse(final HttpResponse<PayResult> response) {
                        Logger.tag(logTag).d("App下单成功 payResultHttpResponse=%s", response);
                        if (response.success) {
                            if ("CODE_PENDING".equals(response.data.statusCode)) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addObserver(MaiMaiAgent.walletPayAcquire(response.data.appOrderId)
                                                .subscribeWith(new ResponseCallback<HttpResponse<PayResult>>() {

                                                    @Override
                                                    public void onSuccess(HttpResponse<PayResult> response) {
                                                        handleAcquireResponse(response);
                                                    }

                                                    @Override
                                                    public void onFailure(BaseException error) {
                                                        Logger.tag(logTag).d("轮询订单状态 walletPayAcquire");
                                                    }

                                                    public void handleAcquireResponse(final HttpResponse<PayResult> response) {
                                                        Logger.tag(logTag).d("轮询订单状态 walletPayAcquire=%s", response);
                                                        // Success and fail both consume the Google purchase
                                                        // with the order and its token; only success shows a
                                                        // toast.
                                                        if (response.success) {
                                                            if (!"CODE_PENDING".equals(response.data.statusCode)) {
                                                                if ("CODE_SUCCESS".equals(response.data.statusCode)) {
                                                                    // 订单成功了
                                                                    removePendingOrder(order.orderId);
                                                                    ToastUtils2.show("成功");
                                                                    billingHelper.consume(order, signedData);
                                                                } else if ("CODE_FAIL".equals(response.data.statusCode)) {
                                                                    // 订单失败了
                                                                    removePendingOrder(order.orderId);
                                                                    billingHelper.consume(order, signedData);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }));
                                    }
                                }, 5000);
                            } else {
                                // Here consume runs before the toast, the reverse of the order in
                                // the polled branch.
                                if ("CODE_SUCCESS".equals(response.data.statusCode)) {
                                    // 订单成功了
                                    removePendingOrder(order.orderId);
                                    billingHelper.consume(order, signedData);
                                    ToastUtils2.show("成功");
                                } else if ("CODE_FAIL".equals(response.data.statusCode)) {
                                    // 订单失败了
                                    removePendingOrder(order.orderId);
                                    billingHelper.consume(order, signedData);
                                }
                            }
                        } else {
                            // 记录失败的订单 稍后重试
                            recordFailedOrder(order, info, signedData);
                        }
                    }
                }));
    }

    /**
     * Builds a fresh helper on every call and releases the old one first, so only one billing
     * connection stays open. The query is skipped when there is no host activity or the Huawei
     * channel is chosen.
     */
    private void queryGoogleProducts(final List<String> skuIds) {
        if (getActivity() == null || payChannel == SUBSCRIBE_HUAWEI_CHANNEL) {
            return;
        }
        if (billingHelper != null) {
            billingHelper.release();
        }
        billingHelper = new GoogleBillingHelper(getActivity(), new GoogleBillingHelper.BillingCallback() {

            @Override
            public void onConnected() {
                Logger.tag(logTag).d("连接Google BillingClient成功");
                SkuDetailsParams.newBuilder().setSkusList(skuIds).setType("inapp");
                // Queries in-app product details. The listener fires after the connection is up,
                // and its list argument shadows the field, hence the qualified field access below.
                billingHelper.querySkuDetails("inapp", skuIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        dismissProgress();
                        Logger.tag(logTag).d("Google 商店查询应用内商品 code=%s message=%s skuDetailsList=%s",
                                billingResult.getResponseCode(), billingResult.getDebugMessage(), skuDetailsList);
                        // Response code 0 is the billing library's OK code. Any other code leaves
                        // billingReady and the old SKU list unchanged.
                        if (billingResult.getResponseCode() == 0) {
                            billingReady = true;
                            // The list is replaced instead of appended, so SKUs from an earlier
                            // query do not pile up.
                            MonthCardOpenCardDialog.this.skuDetailsList.clear();
                            MonthCardOpenCardDialog.this.skuDetailsList.addAll(skuDetailsList);
                            // The first success triggers exactly one follow-up load, which
                            // reconnects and queries again; the cleared flag stops the chain after
                            // that.
                            if (needsInitialQuery) {
                                needsInitialQuery = false;
                                loadProducts(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onConsumed(PayOrder payOrder, String token, int result) {
                Logger.tag(logTag).d("Google 商店消费成功token=%s result=%s", token, result);
                try {
                    ProductItem rechargeProductsItem = getLastProductItem();
                    // This default is reported only when there is no product item; otherwise the
                    // price is the cost divided by 100, so 2999 gives 29.99.
                    double price = 29.99;
                    if (rechargeProductsItem != null) {
                        price = rechargeProductsItem.getCost() / 100F;
                    }
                    AnalyticsTracker.getInstance().logPurchase(getActivity(),
                            payOrder.orderId, price);
                    onDismiss(getDialog());
                } catch (Throwable t) {
                    // The catch also covers onDismiss, so a failure in tracking or teardown is
                    // logged instead of thrown.
                    Logger.e(t, "logPurchase error");
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger.tag(logTag).d("Google 商店购买成功 purchases=%s", purchases);
                for (final Purchase p : purchases) {
                    // State 1 is the billing library's PURCHASED state, so pending or unknown
                    // purchases are skipped and never reach the server.
                    if (p.getPurchaseState() != 1) {
                        continue;
                    }
                    ProductItem rechargeProductsItem = getLastProductItem();

                    // Keeps only the sku that matches the product's store id; when the purchase
                    // holds none, the order goes out with an empty sku, and getSkuTitle and
                    // getSkuPrice then return empty strings.
                    String sku = "";
                    for (String s : p.getSkus()) {
                        if (!TextUtils.isEmpty(s) && s.equals(rechargeProductsItem.getStoreProductId())) {
                            sku = s;
                            break;
                        }
                    }
                    if (rechargeProductsItem != null) {
                        final PayOrder order = new PayOrder();
                        order.uid = UserSessionHelper.getUid();
                        order.amount = rechargeProductsItem.getCost();
                        order.unit = "USD";
                        order.payMethod = "app";
                        order.chId = "google";
                        order.prodId = rechargeProductsItem.getProductId();
                        order.sku = sku;
                        // The Google order id becomes the key in pendingOrders, so retries and
                        // removals for this purchase all use it.
                        order.orderId = p.getOrderId();

                        final GoogleProdInfo info = new GoogleProdInfo();
                        info.purchaseData = p.getOriginalJson();
                        info.signature = p.getSignature();
                        // Order submission runs on an IO thread, away from the billing callback
                        // thread; the purchase token is passed as the signed data that consume
                        // later uses.
                        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                            @Override
                            public Object doInBackground() throws Throwable {
                                Logger.tag(logTag).d("下单: id: " + p.getOrderId());
                                submitGoogleOrder(order, info, p.getPurchaseToken());
                                return null;
                            }

                            @Override
                            public void onSuccess(Object result) {

                            }
                        });
                    } else {
                        Logger.tag(logTag).d("没有找到app服务列表对应的商品 p=" + p);
                    }
                }
            }
        });
    }

    /**
     * Huawei consume passes the raw purchase data and order id to the manager taken from the
     * activity.
     */
    private void consumePurchase(String purchaseData, String orderId) {
        walletManager.consumeOwnedPurchase(getActivity(), purchaseData, orderId);
    }


    /**
     * Returns the display price of the SkuDetails whose sku matches, or an empty string when none
     * does.
     */
    private String getSkuPrice(String sku) {
        String price = "";
        if (skuDetailsList != null) {
            for (SkuDetails o : skuDetailsList) {
                if (o.getSku().equals(sku)) {
                    return o.getPrice();
                }
            }
        }
        return price;
    }

    /**
     * Returns the currency code of the matching SkuDetails, or an empty string; submitGoogleOrder
     * sends this value in the title position.
     */
    private String getSkuTitle(String sku) {
        String title = "";
        if (skuDetailsList != null) {
            for (SkuDetails o : skuDetailsList) {
                if (o.getSku().equals(sku)) {
                    return o.getPriceCurrencyCode();
                }
            }
        }
        return title;
    }

    /**
     * Stops and dismisses the progress indicator when the last product has no store id; otherwise
     * the query is built for that single sku.
     */
    private void loadProducts(boolean isLoadGoogle) {

        final List<String> allSkus = new ArrayList<>();
        final String monthCardStoreProductId = this.getLastStoreProductId();
        if (TextUtils.isEmpty(monthCardStoreProductId)) {
            Logger.tag(logTag).d("monthCardStoreProductId is " + monthCardStoreProductId);
            dismissProgress();
            return;
        }
        allSkus.add(monthCardStoreProductId);

        if (isLoadGoogle) {
            queryGoogleProducts(allSkus);
            refreshPayState();
        }
    }

    /**
     * Each SecondTickEvent takes one second off the countdown. It runs on the main thread because
     * it writes to the TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterRoomUsrNotify(SecondTickEvent event) {
        // Counts down without a lower bound; once the count is 300 or less the buy button refuses.
        countdownSeconds--;
        countdownTv.setText(activity.getResources().getString(R.string.month_card_countdown_end_in) + formatCountdown(countdownSeconds));
    }

    /**
     * Splits seconds into days, hours and minutes, with no zero padding. Example: 90061 gives 1
     * day with 3661 left, then 1 hour with 61 left, then 1 minute with 1 left, shown as "1day
     * 1:1:1". Likewise, 3600 shows as "0day 1:0:0".
     */
    String formatCountdown(long countdownSeconds) {
        long day = 0;
        long hour = 0;
        long minute = 0;
        if (countdownSeconds >= 24 * 60 * 60) {
            day = countdownSeconds / (24 * 60 * 60);
            countdownSeconds = countdownSeconds % (24 * 60 * 60);
        }
        if (countdownSeconds >= 60 * 60) {
            hour = countdownSeconds / (60 * 60);
            countdownSeconds = countdownSeconds % (60 * 60);
        }
        if (countdownSeconds >= 60) {
            minute = countdownSeconds / 60;
            countdownSeconds = countdownSeconds % 60;
        }
        return day + "day " + hour + ":" + minute + ":" + countdownSeconds;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the billing connection, then drops every pending handler task, which stops both
        // the five-second status polls and the repeating retry loop.
        if (billingHelper != null) {
            billingHelper.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Implemented by callers of show to learn that the dialog has closed.
     */
    public interface DismissCallback {

        void onDismissed();

    }
}
