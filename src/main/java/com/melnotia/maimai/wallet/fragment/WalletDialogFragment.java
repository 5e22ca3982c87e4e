/*
 * Shows recharge products from the server in a bottom dialog and buys them through Google Play
 * billing. When the view is created, an IO task first resubmits any Google orders stored locally
 * for the current uid, and then the wallet data is loaded. The product list's store IDs drive a
 * SKU details query once the billing helper connects, and a tap launches billing only when a
 * matching SkuDetails has arrived. A finished purchase is saved locally, sent to the server and
 * consumed once the server reports success or failure. Consuming deletes the local row, posts a
 * PaySuccessEvent and closes the dialog.
 */
package com.melnotia.maimai.wallet.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.db.wallet.WalletOrder;
import com.melnotia.maimai.db.wallet.WalletOrderDao;
import com.melnotia.maimai.events.PaySuccessEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.wallet.GoogleBillingHelper;
import com.melnotia.maimai.wallet.R;
import com.melnotia.maimai.wallet.adapter.MyWalletAdapter;

import java.util.ArrayList;
import java.util.List;

public class WalletDialogFragment extends BaseDialogFragment {

    private static final String TAG = "WalletDialogFragment";
    private static final String PAY_TYPE_KEY = "pay_type";

    /**
     * Holds the last successful server response. onPurchasesUpdated reads its product list to map
     * a purchased SKU back to a product, and billing only connects after this is set.
     */
    WalletData walletData;

    MyWalletAdapter adapter;
    RecyclerView recyclerView;

    WalletOrderDao orderDao;
    Handler handler;

    /**
     * Store-side product details from the last successful query, replaced as a whole on each
     * success. It starts empty, so a tap before the query returns finds no match and shows a retry
     * toast.
     */
    List<SkuDetails> skuDetails;
    GoogleBillingHelper billingHelper;

    public WalletDialogFragment() {
        skuDetails = new ArrayList<>();
    }

    /**
     * showAllowingStateLoss lets this run even after the host's instance state has been saved, at
     * the cost of the transaction being lost on restore.
     */
    public static void show(FragmentManager fragmentManager) {
        WalletDialogFragment fragment = new WalletDialogFragment();
        fragment.showAllowingStateLoss(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wallet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created on the main thread, so it posts there. It only carries the delayed order
        // re-query, and onDestroy clears it.
        handler = new Handler();
        recyclerView = (RecyclerView) findViewById(R.id.rcv_wallet);
        orderDao = WalletDatabase.getInstance(getContext()).walletOrderDao();
        // 补发本地保存但尚未消费的订单
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                List<WalletOrder> orders = orderDao.findByUid(UserSessionHelper.getUid());
                // A null result ends the pass; an empty list simply loops zero times.
                if (orders == null) {
                    return null;
                }
                Logger.tag(TAG).info("查询本地数据库未消费成功的订单，Uid：" + UserSessionHelper.getUid() + ",数量：" + orders.size());
                for (WalletOrder order : orders) {
                    Logger.log(order.orderId + ",uid:" + order.uid);
                    PayOrder payOrder = new PayOrder();
                    payOrder.uid = UserSessionHelper.getUid();
                    payOrder.amount = order.amount;
                    payOrder.unit = order.unit;
                    payOrder.payMethod = order.payMethod;
                    payOrder.chId = order.chId;
                    payOrder.prodId = order.prodId;
                    // The product item was stored as JSON when the purchase was saved, and is
                    // rebuilt here into the object the server call expects.
                    payOrder.item = JsonUtils.fromJson(order.itemJson, RechargeProductsItem.class);
                    payOrder.sku = order.sku;
                    payOrder.orderId = order.orderId;
                    GoogleProdInfo prodInfo = new GoogleProdInfo();
                    prodInfo.purchaseData = order.purchaseData;
                    prodInfo.signature = order.signature;

                    // Only rows with channel "google" are resubmitted, which is the channel
                    // onPurchasesUpdated writes. Rows with any other channel are read but left
                    // untouched.
                    if ("google".equals(order.chId)) {
                        Logger.tag(TAG).info("谷歌支付本地数据补单，Uid：" + UserSessionHelper.getUid() + ",orderId：" + order.orderId);
                        // The stored purchase token goes in as the third argument, which
                        // submitPayOrder passes on to consume.
                        submitPayOrder(payOrder, prodInfo, order.purchaseToken);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }
        });


        // The adapter must exist before loadWalletData's response calls setNewInstance on it.
        setupRecyclerView();
        loadWalletData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog has been created, so getDialog() returns a dialog whose window can
        // be configured.
        configureWindow();
    }

    private void configureWindow() {
        int animStyle = R.style.DialogBottomShow;
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = animStyle;
        // No dimming behind the sheet. The window is full width, anchored to the bottom and fixed
        // at 370 dp tall.
        layoutParams.dimAmount = 0.0f;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ResourceUtils.dp2px(mActivity, 370.0f);
        window.setAttributes(layoutParams);
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyWalletAdapter();

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // A 5 dp inset on every side, so neighbouring cells end up 10 dp apart and outer cells
            // 5 dp from the edge.
            int offset = ResourceUtils.dp2px(mActivity, 5.0f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = offset;
                outRect.right = offset;
                outRect.top = offset;
                outRect.bottom = offset;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RechargeProductsItem rechargeProductsItem = WalletDialogFragment.this.adapter.getItem(position);
                Logger.tag(TAG)
                        .debug("购买 rechargeProductsItem=%s", rechargeProductsItem);

                // Linear search matching the tapped product's store ID against the queried SKUs;
                // the first match wins. If the query has not returned, failed or lacks that ID,
                // productInfo stays null and a retry toast shows instead of billing.
                SkuDetails productInfo = null;
                for (SkuDetails skuDetail : skuDetails) {
                    if (skuDetail.getSku().equals(rechargeProductsItem.getStoreProductId())) {
                        productInfo = skuDetail;
                        break;
                    }
                }

                if (productInfo != null) {
                    billingHelper.launchBilling(productInfo);
                } else {
                    ToastUtils.showShort(R.string.please_try_again);
                }
            }
        });
    }

    private void loadWalletData() {
        // onFinish dismisses the progress indicator whatever the outcome. A failure is only
        // logged, which leaves the grid empty and billing unconnected.
        addObserver(MaiMaiAgent.walletRechargePropertyInfoV2("", "")
                .subscribeWith(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Logger.tag(TAG)
                                .debug(e, "/wallet/recharge/propertyInfo/v2 walletDataHttpResponse error");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }

                    public void handleResponse(HttpResponse<WalletData> walletDataHttpResponse) {
                        Logger.tag(TAG)
                                .debug("/wallet/recharge/propertyInfo/v2 walletDataHttpResponse= %s ", walletDataHttpResponse);
                        if (walletDataHttpResponse.success) {
                            walletData = walletDataHttpResponse.data;
                            // walletData is still kept, but once the fragment has lost its
                            // activity the adapter and billing setup are skipped.
                            if (getActivity() == null) {
                                return;
                            }
                            adapter.setNewInstance(walletData.getRechargeProducts());
                            // The store IDs are collected in the same order as the products and
                            // become the SKU list for the billing query.
                            List<String> skuIds = new ArrayList<>();
                            for (RechargeProductsItem rechargeProductsItem : walletData.getRechargeProducts()) {
                                skuIds.add(rechargeProductsItem.getStoreProductId());
                            }
                            connectBilling(skuIds);
                        }
                    }
                }));
    }

    private void connectBilling(final List<String> skuIds) {
        if (getActivity() == null) {
            return;
        }
        // A new helper is built each time wallet data loads. Its callbacks handle connection,
        // purchase results and consumption, and the field is what submitPayOrder's responses later
        // call consume on.
        billingHelper = new GoogleBillingHelper(getActivity(), new GoogleBillingHelper.BillingCallback() {
            @Override
            public void onConnected() {
                Logger.tag(TAG).debug("连接Google BillingClient成功");
                SkuDetailsParams.newBuilder().setSkusList(skuIds).setType("inapp");
                billingHelper.querySkuDetails("inapp", skuIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        dismissProgress();
                        Logger.tag(TAG)
                                .debug("Google 商店查询应用内商品 code=%s message=%s skuDetailsList=%s", billingResult.getResponseCode(), billingResult.getDebugMessage(), skuDetailsList);
                        // Response code 0 is the billing library's OK. On any other code the
                        // previous SKU list is kept unchanged.
                        if (billingResult.getResponseCode() == 0) {
                            skuDetails.clear();
                            skuDetails.addAll(skuDetailsList);
                        }
                    }
                });
            }

            // Reached through consume, which submitPayOrder calls for both a CODE_SUCCESS and a
            // CODE_FAIL status. In either case the local row is deleted by current uid and
            // orderId, the success event is sent and the dialog closes; responseCode is only
            // logged.
            @Override
            public void onConsumed(PayOrder order, String purchaseToken, int responseCode) {
                Logger.tag(TAG)
                        .info("Google 商店消费成功token=%s result=%s", purchaseToken, responseCode);
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                    @Override
                    public Object doInBackground() throws Throwable {
                        orderDao.deleteOrder(UserSessionHelper.getUid(), order.orderId);
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {
                    }
                });
                sendMessage(new PaySuccessEvent());
                dismissAllowingStateLoss();
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger.tag(TAG)
                        .info("Google 商店购买成功 purchases=%s", purchases);
                // Each purchase is matched to the product whose store ID equals one of its
                // non-empty SKUs. The break leaves only the SKU loop, so scanning continues over
                // later products and the last matching product wins. For example, with products A
                // and B both listing store ID "x", a purchase of "x" ends with target B.
                for (Purchase p : purchases) {
                    RechargeProductsItem target = null;
                    String targetSku = "";
                    for (RechargeProductsItem item : walletData.getRechargeProducts()) {
                        for (String sku : p.getSkus()) {
                            if (TextUtils.isEmpty(sku)) {
                                continue;
                            }
                            if (sku.equals(item.getStoreProductId())) {
                                target = item;
                                targetSku = sku;
                                break;
                            }
                        }
                    }
                    if (target != null) {
                        PayOrder order = new PayOrder();
                        order.uid = UserSessionHelper.getUid();
                        order.amount = target.getCost();
                        // Currency, pay method and channel are fixed. The "google" channel is what
                        // the stored-order pass filters on when it resends.
                        order.unit = "USD";
                        order.payMethod = "app";
                        order.chId = "google";
                        order.prodId = target.getProductId();
                        order.item = target;
                        order.sku = targetSku;
                        order.orderId = p.getOrderId();

                        GoogleProdInfo prodInfo = new GoogleProdInfo();
                        prodInfo.purchaseData = p.getOriginalJson();
                        prodInfo.signature = p.getSignature();

                        // The order is written locally before it is submitted. If the submit
                        // fails, or the app ends before consumption, the stored row lets the next
                        // opening of the dialog resend it.
                        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                            @Override
                            public Object doInBackground() throws Throwable {
                                WalletOrder walletOrder = new WalletOrder(
                                        order.uid,
                                        order.amount,
                                        order.unit,
                                        order.payMethod,
                                        order.chId,
                                        order.prodId,
                                        JsonUtils.toJson(order.item),
                                        order.sku,
                                        order.orderId,
                                        prodInfo.purchaseData,
                                        prodInfo.signature,
                                        p.getPurchaseToken());
                                orderDao.insert(walletOrder);
                                Logger.tag(TAG).info("下单: id: " + p.getOrderId());
                                submitPayOrder(order, prodInfo, p.getPurchaseToken());
                                return null;
                            }

                            @Override
                            public void onSuccess(Object result) {
                            }
                        });
                    } else {
                        // A purchase with no matching product is only logged: it is neither stored
                        // nor submitted.
                        Logger.tag(TAG).info("没有找到app服务列表对应的商品 p=" + p);
                    }
                }
            }
        });
    }

    /**
     * Sends the order and purchase data to the server, with payType carrying the purchase token
     * for consume. CODE_SUCCESS and CODE_FAIL lead straight to consume. CODE_PENDING leads to a
     * single re-query after 5000 ms. An unsuccessful response or any other status does nothing, so
     * the local row remains for a later resend.
     */
    void submitPayOrder(final PayOrder order, final GoogleProdInfo prodInfo, final String payType) {
        addObserver(MaiMaiAgent.walletPayOrderV2(order, prodInfo, "", "")
                .subscribeWith(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Logger.tag(TAG)
                                .debug(e, "下单失败 error");
                    }

                    public void handleResponse(final HttpResponse<PayResult> payResultHttpResponse) {
                        Logger.tag(TAG)
                                .debug("App下单成功 payResultHttpResponse=%s", payResultHttpResponse);
                        if (payResultHttpResponse.success) {
                            if ("CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                                // 5 秒后再查询一次订单状态
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The re-query is keyed by the appOrderId returned by the
                                        // first response, not by the store order ID.
                                        addObserver(MaiMaiAgent.walletPayAcquire(payResultHttpResponse.data.appOrderId)
                                                .subscribeWith(new ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(Object o) {
                                                        handleResponse((HttpResponse) o);
                                                    }

                                                    @Override
                                                    public void onFailure(BaseException e) {
                                                        Logger.tag(TAG)
                                                                .debug(e, "轮询订单状态 walletPayAcquire");
                                                    }

                                                    public void handleResponse(HttpResponse<PayResult> payResultHttpResponse1) {
                                                        Logger.tag(TAG)
                                                                .debug("轮询订单状态 walletPayAcquire=%s", payResultHttpResponse1);
                                                        if (payResultHttpResponse1.success) {
                                                            // A second pending status ends here with no further
                                                            // polling, and the local row is kept.
                                                            if (!"CODE_PENDING".equals(payResultHttpResponse1.data.statusCode)) {
                                                                if ("CODE_SUCCESS".equals(payResultHttpResponse1.data.statusCode)) {
                                                                    billingHelper.consume(order, payType);
                                                                } else if ("CODE_FAIL".equals(payResultHttpResponse1.data.statusCode)) {
                                                                    billingHelper.consume(order, payType);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }));
                                    }
                                }, 5000);

                            } else if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                                billingHelper.consume(order, payType);
                            } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                                billingHelper.consume(order, payType);
                            }
                        }
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, including a scheduled 5-second re-query, so
        // none runs against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }
}
