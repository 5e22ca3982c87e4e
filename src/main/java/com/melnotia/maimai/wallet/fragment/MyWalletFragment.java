/*
 * Runs the wallet screen: it loads the user's balance, recharge products and extra links from the
 * server, shows them in two lists, and when payType is 1 connects Play billing to look up store
 * details for each product's store id. Tapping a product starts a billing flow. Each completed
 * purchase is saved to the local order database, submitted to the server, polled once after five
 * seconds if the server reports it pending, and then consumed. Failed submissions go into
 * pendingOrders, which a one-second handler loop resubmits. Stored orders are replayed once, after
 * the first wallet load that succeeds. onViewCreated must set orderDao, payType and handler before
 * anything that reads them runs.
 */
package com.melnotia.maimai.wallet.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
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
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.common.storage.PrefStorage;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.db.wallet.WalletOrder;
import com.melnotia.maimai.db.wallet.WalletOrderDao;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.events.GoldExEvent;
import com.melnotia.maimai.events.PaySuccessEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.AppInfo;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ToastUtils2;
import com.melnotia.maimai.wallet.DistributionAgreeDialog;
import com.melnotia.maimai.wallet.ExternalLinkHelper;
import com.melnotia.maimai.wallet.GoogleBillingHelper;
import com.melnotia.maimai.wallet.R;
import com.melnotia.maimai.wallet.RechargeActivity;
import com.melnotia.maimai.wallet.adapter.MyWalletAdapter;
import com.melnotia.maimai.wallet.adapter.WalletExtraAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;

public class MyWalletFragment extends BaseFragment {
    /**
     * Tag passed to Logger.tag for every billing and order log line in this class.
     */
    private static final String LOG_TAG = "BillingManager";
    /**
     * Preference key under which the chosen pay type is saved, so the choice survives restarts.
     */
    private static final String PAY_TYPE_KEY = "pay_type";
    /**
     * Three-column grid of recharge products, filled from walletData on each successful load.
     */
    RecyclerView walletRecycler;
    MyWalletAdapter walletAdapter;
    /**
     * Last successful wallet response. It is null until the first load succeeds, and
     * onPurchasesUpdated reads its product list to match purchases.
     */
    WalletData walletData;
    /**
     * Recreated by every connectBilling call and released in onDestroy. It stays null while
     * payType is 2.
     */
    GoogleBillingHelper billingHelper;
    /**
     * Runs the retry loop and the delayed status polls on the thread that created it. onDestroy
     * clears it.
     */
    Handler handler;
    WalletOrderDao orderDao;
    /**
     * Product the user last tapped. buyProduct reads it.
     */
    RechargeProductsItem selectedProduct;
    LinearLayout huaweiPayTypeLayout;
    LinearLayout googlePayTypeLayout;
    View rechargeLayout;
    ImageView googleCheckIv;
    View rechargePayTypeLayout;
    ImageView huaweiCheckIv;
    /**
     * First entry of the first OK store query. Its currency code is sent with each wallet request
     * and compared again in onResume.
     */
    SkuDetails skuDetails;
    private ImageView avatarView;
    private TextView mmIdView;
    private TextView usernameView;
    private TextView moneyView;
    private RecyclerView extraRecycler;
    private WalletExtraAdapter extraAdapter;
    /**
     * 1 selects Play billing, 2 the other channel. It is read from preferences and forced back to
     * 1 on the googleplay channel.
     */
    int payType = 1;
    /**
     * Orders whose submission failed, keyed by orderId. The retry loop iterates it while entries
     * are added and removed, which ConcurrentHashMap's weakly consistent iterators allow.
     */
    ConcurrentHashMap<String, RetryOrder> pendingOrders = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole (clear, then addAll) on every OK store query. Entries are looked up by
     * getSku() against the product's store id.
     */
    List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Set to true on the first OK store query and never reset. buyProduct refuses to launch
     * billing until then.
     */
    private boolean billingReady = false;
    /**
     * Makes only the first OK store query pick skuDetails and trigger a second loadWallet(true),
     * so the reconnect that load causes does not loop again.
     */
    boolean firstQuery = true;
    /**
     * Guards replayStoredOrders so stored orders are resubmitted once per fragment instance,
     * however many loads succeed.
     */
    private boolean ordersReplayed;

    public static MyWalletFragment newInstance() {
        MyWalletFragment fragment = new MyWalletFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads quietly when the event arrives: no progress dialog and no billing reconnect, because
     * refresh is false.
     */
    @Subscribe
    public void onGoldEx(GoldExEvent event) {
        loadWallet(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mywallet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pay type 2 is not allowed on the googleplay channel; onViewCreated uses this check to force
     * payType back to 1.
     */
    public boolean isGooglePlay() {
        return "googleplay".equalsIgnoreCase(AppInfo.getChannel());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // db
        orderDao = WalletDatabase.getInstance(getContext()).walletOrderDao();

        // Defaults to 1 when nothing has been saved yet.
        payType = SpUtils.getInt(getContext(), PAY_TYPE_KEY , 1);
        // A saved value of 2 from an earlier choice is overwritten on the googleplay channel, so
        // the stored value and the field stay equal.
        if (isGooglePlay() && payType == 2) {
            payType = 1;
            SpUtils.putInt(getContext(), PAY_TYPE_KEY, payType);
        }

        // Created before scheduleRetry, which posts to it immediately.
        handler = new Handler();
        // Starts the retry loop. With pendingOrders empty at this point, the first tick after one
        // second finds nothing and ends the loop; enqueueRetry starts it again later.
        scheduleRetry();
        // initViews runs after payType is set because the check icons are drawn from it. initData
        // runs after initViews because setupLists uses the recycler views found there.
        initViews();
        initData();
        loadWallet(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries the product chosen in skuDetails and reloads quietly if the store's
        // getPriceCurrencyCode() value has changed. Does nothing before billing has connected and a
        // product has been chosen.
        queryInAppPurchases();
    }

    /**
     * Fetches wallet data for the current pay type. refresh=true shows progress and, on success,
     * reconnects billing. A first call sends currency "" because skuDetails is still null. After
     * the first OK store query sets skuDetails, a second loadWallet(true) sends its currency code
     * instead, for example "EUR".
     */
    private void loadWallet(final boolean refresh) {
        if (refresh) {
            showPregress();
        }
        // The channel id sent to the server is "" for payType 1 and the literal channel name for
        // payType 2.
        String chId = payType == 1 ? "" : "huawei";
        String sku = skuDetails != null ? skuDetails.getPriceCurrencyCode() : "";
        addObserver(MaiMaiAgent.walletRechargePropertyInfoV2(chId, sku).subscribeWith(
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        HttpResponse<WalletData> walletDataHttpResponse = (HttpResponse) o;
                        handleResponse(walletDataHttpResponse);

                    }

                    @Override
                    public void onFailure(BaseException exception) {
                        Logger.tag(LOG_TAG).log(
                                "/wallet/recharge/propertyInfo/v2 walletDataHttpResponse error");
                    }

                    public void handleResponse(HttpResponse<WalletData> walletDataHttpResponse) {
                        Logger.tag(LOG_TAG).log(
                                "/wallet/recharge/propertyInfo/v2 walletDataHttpResponse= %s ",
                                walletDataHttpResponse);
                        // Only a successful response changes anything. A failed request is only
                        // logged, and onFinish still dismisses progress.
                        if (walletDataHttpResponse.success) {
                            // walletData is stored before the detached check, so a later
                            // onPurchasesUpdated can still match against it even if the views are
                            // not refreshed.
                            walletData = walletDataHttpResponse.data;
                            if (getActivity() == null) {
                                return;
                            }
                            refreshUserInfo();
                            // Replaces the product list in place rather than appending to it.
                            walletAdapter.getData().clear();
                            walletAdapter.addData(walletData.getRechargeProducts());
                            extraAdapter.setNewInstance(walletDataHttpResponse.data.extraUrls);
                            // Collects each product's store id. These ids are the keys that the
                            // store query, buyProduct and getSkuPrice all match against getSku().
                            List<String> productIds = new ArrayList<>();
                            for (RechargeProductsItem item : walletData
                                    .getRechargeProducts()) {
                                productIds.add(item.getStoreProductId());
                            }
                            // Only refresh loads rebuild the billing connection. Quiet reloads
                            // from onGoldEx, onConsumed and onResume reuse the existing
                            // billingHelper.
                            if (refresh) {
                                connectBilling(productIds);
                                ensurePayType();
                            }
                            // Runs after the product list is in place. The ordersReplayed flag
                            // makes every call after the first return at once.
                            replayStoredOrders();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs on success and failure alike, so the progress dialog from a refresh
                        // load is always closed.
                        dismissPregress();
                    }
                }));
    }

    /**
     * Resubmits the stored orders, once, after the wallet has loaded and the billing helper that
     * consumes them exists.
     */
    private void replayStoredOrders() {
        if (ordersReplayed) {
            return;
        }
        // Set on the calling thread before the background task starts, so a second successful load
        // arriving meanwhile cannot start another replay.
        ordersReplayed = true;
        // 提交本地数据库记录的未消费订单
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {

            @Override
            public Object doInBackground() throws Throwable {
                // Runs on the IO thread. A null result ends the task without submitting anything.
                List<WalletOrder> orders = orderDao.getOrders(UserSessionHelper.getUid());
                if (orders == null) {
                    return null;
                }
                Logger.tag(LOG_TAG).log(
                        "查询本地数据库未消费成功的订单，Uid：" + UserSessionHelper.getUid() + ",数量："
                                + orders.size());
                for (WalletOrder walletOrder : orders) {
                    Logger.d(walletOrder.orderId + ",uid:" + walletOrder.uid);

                    PayOrder payOrder = new PayOrder();
                    // The uid comes from the current session, not from the stored row, while the
                    // rest of the order is rebuilt from the stored columns. The product item is
                    // parsed back from its saved JSON.
                    payOrder.uid = (UserSessionHelper.getUid());
                    payOrder.amount = (walletOrder.amount);
                    payOrder.unit = (walletOrder.unit);
                    payOrder.payMethod = (walletOrder.payMethod);
                    payOrder.chId = (walletOrder.chId);
                    payOrder.prodId = (walletOrder.prodId);
                    payOrder.item = (JsonUtils.fromJson(walletOrder.itemJson, RechargeProductsItem.class));
                    payOrder.sku = (walletOrder.sku);
                    payOrder.orderId = (walletOrder.orderId);
                    GoogleProdInfo prodInfo = new GoogleProdInfo();
                    prodInfo.purchaseData = (walletOrder.purchaseData);
                    prodInfo.signature = (walletOrder.signature);
                    // Rows are routed by their stored chId. A row with any other chId is skipped
                    // and stays in the database.
                    if ("huawei".equals(walletOrder.chId)) {
                        Logger.tag(LOG_TAG).log(
                                "华为支付本地数据补单，Uid：" + UserSessionHelper.getUid() + ",orderId："
                                        + walletOrder.orderId);
                        submitHuaweiOrder(payOrder, prodInfo);
                    } else if ("google".equals(walletOrder.chId)) {
                        Logger.tag(LOG_TAG).log(
                                "谷歌支付本地数据补单，Uid：" + UserSessionHelper.getUid() + ",orderId："
                                        + walletOrder.orderId);
                        // The stored purchase token is passed as the third argument, the same
                        // value onPurchasesUpdated passes. submitGoogleOrder forwards it to
                        // consume and enqueueRetry.
                        submitGoogleOrder(payOrder, prodInfo, walletOrder.purchaseToken);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    private void ensurePayType() {
        if (payType == 1) {
        }
    }

    /**
     * Submits an order with empty currency and amount, then acts on the returned status code.
     * CODE_SUCCESS and CODE_FAIL both drop the order from pendingOrders and call consumePurchase.
     * CODE_PENDING schedules a single status poll. A non-success response or a request failure
     * puts the order into the retry map with sku "".
     */
    private synchronized void submitHuaweiOrder(PayOrder order, GoogleProdInfo info) {
        dismissPregress();
        addObserver(MaiMaiAgent.walletPayOrderV2(order, info, "", "").subscribeWith(new ResponseCallback() {

            @Override
            public void onSuccess(Object o) {
                HttpResponse<PayResult> payResultHttpResponse = (HttpResponse) o;
                handleResponse(payResultHttpResponse);

            }

            @Override
            public void onFailure(BaseException exception) {
                enqueueRetry(order, info, "");
                Logger.tag(LOG_TAG).log("下单失败 error");
                // The generic toast is shown only when the exception did not already show the
                // server's own message.
                if (!exception.showServerMsg()) {
                    ToastUtils.showShort("Consume owned purchase fail");
                }
            }

            public void handleResponse(HttpResponse<PayResult> payResultHttpResponse) {
                Logger.tag(LOG_TAG)
                        .log("App下单成功 payResultHttpResponse=%s",
                                payResultHttpResponse);
                if (payResultHttpResponse.success) {
                    // Polls walletPayAcquire once, five seconds later, using the server's
                    // appOrderId. If the poll still says CODE_PENDING or fails, nothing further is
                    // scheduled.
                    if ("CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {//轮询
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addObserver(MaiMaiAgent
                                        .walletPayAcquire(payResultHttpResponse.data.appOrderId)
                                        .subscribeWith(
                                                new ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(Object o) {
                                                        HttpResponse<PayResult> payResultHttpResponse =
                                                                (HttpResponse) o;
                                                        handleResponse(payResultHttpResponse);

                                                    }

                                                    @Override
                                                    public void onFailure(BaseException exception) {
                                                        Logger.tag(LOG_TAG).log(
                                                                "轮询订单状态 walletPayAcquire");
                                                    }

                                                    public void handleResponse(
                                                            HttpResponse<PayResult> payResultHttpResponse) {
                                                        Logger.tag(LOG_TAG)
                                                                .log(
                                                                        "轮询订单状态 walletPayAcquire=%s",
                                                                        payResultHttpResponse);
                                                        if (payResultHttpResponse.success) {
                                                            // The final statuses are handled exactly like the
                                                            // first response, and in both cases the order is
                                                            // consumed.
                                                            if (!"CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                                                                if ("CODE_SUCCESS".equals(
                                                                        payResultHttpResponse.data.statusCode)) {
                                                                    removeOrder(order.orderId);
                                                                    // The orderId is passed where consumePurchase takes
                                                                    // its second argument.
                                                                    consumePurchase(info.purchaseData,
                                                                            order.orderId);
                                                                } else if ("CODE_FAIL".equals(
                                                                        payResultHttpResponse.data.statusCode)) {
                                                                    removeOrder(order.orderId);
                                                                    consumePurchase(info.purchaseData,
                                                                            order.orderId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }));
                            }
                        }, 5000);

                    } else if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                        removeOrder(order.orderId);
                        consumePurchase(info.purchaseData, order.orderId);
                    } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                        removeOrder(order.orderId);
                        consumePurchase(info.purchaseData, order.orderId);
                    }
                } else {
                    enqueueRetry(order, info, "");
                }

            }
        }));
    }

    /**
     * The first failure adds the order with count 1; each later call for the same orderId adds 1.
     * The loop is restarted only if some pending entry still passes shouldRetry. For example, a
     * single order at count 3 does not restart it.
     */
    private void enqueueRetry(PayOrder order, GoogleProdInfo info, String sku) {
        if (pendingOrders.containsKey(order.orderId)) {
            pendingOrders.get(order.orderId).retryCount++;
        } else {
            RetryOrder retryOrder = new RetryOrder(order, info, sku, 1);
            pendingOrders.put(order.orderId, retryOrder);
        }
        boolean needSchedule = false;
        for (Map.Entry<String, RetryOrder> entry : pendingOrders.entrySet()) {
            if (shouldRetry(entry.getValue().order.orderId)) {
                needSchedule = true;
                break;
            }
        }
        if (needSchedule) scheduleRetry();
    }

    /**
     * Each tick resubmits every entry that passes shouldRetry and then reposts itself one second
     * later. The tick that finds the map empty returns before reposting, which ends that loop.
     */
    private void scheduleRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pendingOrders.size() <= 0) {
                        return;
                    }
                    for (Map.Entry<String, RetryOrder> entry : pendingOrders.entrySet()) {
                        RetryOrder retryOrder = entry.getValue();
                        Logger.i("下单重试：,orderId:" + retryOrder.order.orderId + ",count" + retryOrder.retryCount);
                        // After resubmitting, enqueueRetry raises the count. For example, an entry
                        // enters at 1, is resent and goes to 2, is resent again and goes to 3, and
                        // from then on is skipped but stays in the map. Its own failure callbacks
                        // can also raise the count.
                        if (shouldRetry(retryOrder.order.orderId)) {
                            if ("huawei".equals(retryOrder.order.chId)) {
                                submitHuaweiOrder(retryOrder.order, retryOrder.info);
                            } else if ("google".equals(retryOrder.order.chId)) {
                                submitGoogleOrder(retryOrder.order, retryOrder.info, retryOrder.sku);
                            }
                            enqueueRetry(retryOrder.order, retryOrder.info, retryOrder.sku);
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
     * Returns true for an orderId not in the map, or for one whose count is below 3. Counts 1 and
     * 2 allow another attempt; 3 or more do not.
     */
    private boolean shouldRetry(String orderId) {
        if (!pendingOrders.containsKey(orderId)) {
            return true;
        }
        RetryOrder retryOrder = pendingOrders.get(orderId);
        if (retryOrder.retryCount < 3) {
            return true;
        }
        return false;
    }

    /**
     * Sends the store currency code and formatted price found for order.sku, the product's store
     * id. If skuDetailsList has no match, for example when replay runs before the store query,
     * both are "". The sku argument is only passed on to billingHelper.consume and enqueueRetry.
     */
    private synchronized void submitGoogleOrder(PayOrder order, GoogleProdInfo info, String sku) {
        dismissPregress();
        String currency = getSkuCurrency(order.sku);
        String amount = getSkuPrice(order.sku);
        addObserver(MaiMaiAgent.walletPayOrderV2(order, info, currency, amount).subscribeWith(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                HttpResponse<PayResult> payResultHttpResponse = (HttpResponse<PayResult>) result;
                handleResponse(payResultHttpResponse);
            }

            @Override
            public void onFailure(BaseException exception) {
                Logger.tag(LOG_TAG).log("下单失败 error");
                enqueueRetry(order, info, sku);
            }

            void handleResponse(HttpResponse<PayResult> payResultHttpResponse) {
                Logger.tag(LOG_TAG)
                        .log("App下单成功 payResultHttpResponse=%s", payResultHttpResponse);
                if (payResultHttpResponse.success) {
                    // As in submitHuaweiOrder, a pending status gets one poll five seconds later
                    // and no more.
                    if ("CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {//轮询
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addObserver(MaiMaiAgent
                                        .walletPayAcquire(payResultHttpResponse.data.appOrderId)
                                        .subscribeWith(
                                                new ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(Object o) {
                                                        HttpResponse<PayResult> payResultHttpResponse =
                                                                (HttpResponse) o;
                                                        handleResponse(payResultHttpResponse);

                                                    }

                                                    @Override
                                                    public void onFailure(BaseException exception) {
                                                        Logger.tag(LOG_TAG)
                                                                .log("轮询订单状态 walletPayAcquire");
                                                    }

                                                    public void handleResponse(
                                                            HttpResponse<PayResult> payResultHttpResponse) {
                                                        Logger.tag(LOG_TAG).log(
                                                                "轮询订单状态 walletPayAcquire=%s",
                                                                payResultHttpResponse);
                                                        if (payResultHttpResponse.success) {
                                                            if (!"CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                                                                if ("CODE_SUCCESS".equals(
                                                                        payResultHttpResponse.data.statusCode)) {
                                                                    // A success from the poll drops the retry entry,
                                                                    // shows the success dialog and consumes the
                                                                    // purchase. A failure consumes it without the
                                                                    // dialog.
                                                                    removeOrder(order.orderId);
                                                                    showRechargeSuccess(order,
                                                                            payResultHttpResponse.data);
                                                                    billingHelper
                                                                            .consume(order, sku);
                                                                } else if ("CODE_FAIL".equals(
                                                                        payResultHttpResponse.data.statusCode)) {
                                                                    removeOrder(order.orderId);
                                                                    billingHelper
                                                                            .consume(order, sku);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }));
                            }
                        }, 5000);

                    } else if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                        // On direct success the consume call comes before the dialog. The local
                        // database row is deleted only when onConsumed reports back.
                        removeOrder(order.orderId);
                        billingHelper.consume(order, sku);
                        showRechargeSuccess(order, payResultHttpResponse.data);
                    } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                        removeOrder(order.orderId);
                        billingHelper.consume(order, sku);
                    }
                } else {
                    enqueueRetry(order, info, sku);
                }
            }
        }));
    }

    /**
     * Does nothing unless the host activity is RechargeActivity.
     */
    private void consumePurchase(String purchaseData, String sku) {
        if (getActivity() instanceof RechargeActivity) {
            ((RechargeActivity) getActivity()).getPayHelper().
                    consumeOwnedPurchase(getActivity(), purchaseData, sku);
        }
    }

    /**
     * Removing the entry keeps the retry loop from resubmitting an order the server has already
     * settled.
     */
    private void removeOrder(String orderId) {
        pendingOrders.remove(orderId);
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    /**
     * Binds views and pay-type switches. The drawable cb_unselected marks the active pay type and
     * cb_unselect the inactive one. The recharge layout starts hidden and nothing in this class
     * shows it.
     */
    private void initViews() {
        walletRecycler = findViewById(R.id.rcv_mywallet);
        extraRecycler = findViewById(R.id.rcv_mywallet_extra);
        avatarView = findViewById(R.id.iv_mywallet_avatar);
        usernameView = findViewById(R.id.tv_mywallet_username);
        mmIdView = findViewById(R.id.tv_mywallet_mmid);
        moneyView = findViewById(R.id.tv_mywallet_money);
        googlePayTypeLayout = findViewById(R.id.google_pay_type_layout);
        huaweiPayTypeLayout = findViewById(R.id.huawei_pay_type_layout);
        googleCheckIv = findViewById(R.id.google_pay_check_iv);
        huaweiCheckIv = findViewById(R.id.huawei_pay_check_iv);
        rechargePayTypeLayout = findViewById(R.id.recharge_pay_type_layout);
        rechargeLayout = findViewById(R.id.recharge_layout);
        rechargeLayout.setVisibility(View.GONE);
        googleCheckIv.setImageResource(payType == 1 ? R.drawable.cb_unselected
                : R.drawable.cb_unselect);
        huaweiCheckIv.setImageResource(payType == 2 ? R.drawable.cb_unselected
                : R.drawable.cb_unselect);
        findViewById(R.id.tv_mywallet_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalLinkHelper.openFeedback(v.getContext());
            }
        });

        // Uses the same path as tapping a product, so it does nothing until a product has been
        // tapped.
        findViewById(R.id.recharge_go_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct();
            }
        });

        // Acts only on a real switch: it saves the choice, swaps the icons and does a refresh
        // load. For payType 1 that load reconnects billing; for payType 2 connectBilling returns
        // early.
        googlePayTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == 2) {
                    payType = 1;
                    SpUtils.putInt(getContext(), PAY_TYPE_KEY, payType);
                    googleCheckIv.setImageResource(R.drawable.cb_unselected);
                    huaweiCheckIv.setImageResource(R.drawable.cb_unselect);
                    loadWallet(true);
                }
            }
        });
        huaweiPayTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == 1) {
                    payType = 2;
                    SpUtils.putInt(getContext(), PAY_TYPE_KEY, payType);
                    huaweiCheckIv.setImageResource(R.drawable.cb_unselected);
                    googleCheckIv.setImageResource(R.drawable.cb_unselect);
                    loadWallet(true);
                }
            }
        });
    }

    private void initData() {
        refreshUserInfo();
        setupLists();
    }

    private void setupLists() {
        // With a 5dp offset on every side of each item, neighbouring items end up 10dp apart.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        walletRecycler.setLayoutManager(gridLayoutManager);
        walletAdapter = new MyWalletAdapter();
        walletRecycler.setAdapter(walletAdapter);
        walletRecycler.setItemAnimator(null);
        walletRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int offset = ResourceUtils.dp2px(5.0f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = offset;
                outRect.right = offset;
                outRect.top = offset;
                outRect.bottom = offset;
            }
        });
        walletAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only one item stays marked as selected: the previous one is cleared before the
                // tapped one is set. The whole list is redrawn because the item animator is off.
                if (selectedProduct != null) {
                    selectedProduct.setSeleted(false);
                }
                selectedProduct = walletAdapter.getItem(position);
                selectedProduct.setSeleted(true);
                walletAdapter.notifyDataSetChanged();
                // Tapping a product starts the purchase at once; buyProduct's own checks decide
                // whether billing is launched.
                buyProduct();
            }
        });
        extraRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 14dp above every extra-link row, including the first one.
                outRect.top = ResourceUtils.dp2px(14.0f);
            }
        });
        extraAdapter = new WalletExtraAdapter();
        extraAdapter.bindToRecyclerView(extraRecycler);
        extraAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final WalletData.ExtraUrl url = extraAdapter.getItem(position);
                if (url == null) {
                    return;
                }
                // Links flagged with agreement 1 need the stored consent flag. Once the user
                // agrees, the flag is saved true, so the dialog does not appear again. Cancelling
                // only closes the dialog.
                if (url.agreement == 1 && !(boolean) PrefStorage.Companion
                        .get("AppConfig",
                                "isAgreeDistribute", false)) {
                    DistributionAgreeDialog
                            .Companion.show(getFragmentManager(), new
                                    DistributionAgreeDialog.Companion.OnAgreeListener() {
                                        @Override
                                        public void onAgree(View view) {
                                            PrefStorage.Companion
                                                    .put("AppConfig",
                                                            "isAgreeDistribute",
                                                            true);
                                            openExtraUrl(url);
                                        }

                                        @Override
                                        public void onCancel(View view) {
                                        }
                                    });
                } else {
                    openExtraUrl(url);
                }
            }
        });

    }

    /**
     * Returns without feedback when no product is selected, when no OK store query has happened
     * yet, or when payType is 2.
     */
    private void buyProduct() {
        if (selectedProduct == null) return;
        if (!billingReady || payType != 1) return;
        Logger.tag(LOG_TAG).log("购买 rechargeProductsItem=%s", selectedProduct);
        try {
            if (selectedProduct != null) {
                // Cost is in hundredths, so 499 is logged as 4.99. Any analytics error is
                // swallowed so it cannot stop the purchase.
                AnalyticsTracker.getInstance().logAddToCart(getActivity(), selectedProduct.getProductName(),
                        selectedProduct.getProductId() + "", selectedProduct.getCost() / 100f);
                AnalyticsTracker.getInstance().logEvent("logAddToCartEvent");
            }
        } catch (Throwable t) {

        }
        SkuDetails skuDetailsObj = null;
        // Matches the selected product's store id against getSku(). With no match, a retry toast
        // is shown instead of launching billing.
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku()
                    .equals(selectedProduct.getStoreProductId())) {
                skuDetailsObj = skuDetails;
                break;
            }
        }
        if (skuDetailsObj != null) {
            billingHelper.launchBilling(skuDetailsObj);
        } else {
            // Progress is dismissed here in case it is showing, since billing will not start.
            dismissPregress();
            ToastUtils.showShort(R.string.please_try_again);
        }

    }

    private void openExtraUrl(WalletData.ExtraUrl url) {
        // urlType 1 opens an external link, 2 hands the URL to a specific installed app through
        // ACTION_VIEW, 3 opens an in-app page, and any other value is ignored.
        switch (url.urlType) {
            case 1:
                ExternalLinkHelper.openLink((Context) getActivity(), url.url, "");
                break;
            case 2:
                // The install check comes first so a missing app gets the toast without an intent
                // being sent. The catch below covers an app that is installed but cannot handle
                // the URL.
                if (isAppInstalled(getActivity(), "com.jollycorp.jollychic")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url.url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils2.show(R.string.NOInsatll);
                    }
                } else {
                    ToastUtils2.show(R.string.NOInsatll);
                }
                break;
            case 3:
                ExternalLinkHelper.openPage(getActivity(), url.url, "");
                break;

            default:
                break;
        }
    }

    /**
     * Any throwable from the package lookup, including the not-found case, counts as not
     * installed.
     */
    private boolean isAppInstalled(Activity mContext, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    private void refreshUserInfo() {
        // Does nothing before walletData exists. The call from initData therefore only has an
        // effect if a response already arrived, and handleResponse calls this again after each
        // success.
        if (walletData != null) {
            ImageLoader2
                    .load(mContext, avatarView, walletData.getAvatar(),
                            R.drawable.ic_recharge_avatar);
            usernameView.setText(walletData.getNickname());
            mmIdView.setText(getString(R.string.id_s, walletData.getMmId() + ""));
            moneyView.setText(walletData.getMcoin() + "");
        }
    }

    /**
     * Re-queries only the chosen product. It reloads quietly when the store now reports a
     * different currency. skuDetails itself is not replaced here, so the next resume compares
     * against the same old currency code.
     */
    private void queryInAppPurchases() {
        if (skuDetails == null || billingHelper == null) return;
        List<String> productIds = new ArrayList<>();
        productIds.add(skuDetails.getSku());
        billingHelper.querySkuDetails("inapp", productIds,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                         List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList.size() > 0
                                && !skuDetailsList.get(0).getPriceCurrencyCode().equals(skuDetails.getPriceCurrencyCode())) {
                            loadWallet(false);
                        }
                    }
                });
    }

    /**
     * Returns getPrice(), the store's display price string, for the matching entry, or "" when
     * none matches.
     */
    private String getSkuPrice(String sku) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals(sku)) {
                    return skuDetails.getPrice();
                }
            }
        }
        return "";
    }

    /**
     * Returns the matching entry's getPriceCurrencyCode(), or "" when none matches.
     */
    private String getSkuCurrency(String sku) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals(sku)) {
                    return skuDetails.getPriceCurrencyCode();
                }
            }
        }
        return "";
    }

    /**
     * Returns early when detached or when payType is 2. Any earlier helper is released before a
     * new one is made, so only one billing connection is live at a time.
     */
    private void connectBilling(final List<String> productIds) {
        if (getActivity() == null || payType == 2) {
            return;
        }
        if (billingHelper != null) {
            billingHelper.release();
        }
        billingHelper = new GoogleBillingHelper(getActivity(),
                new GoogleBillingHelper.BillingCallback() {
                    @Override
                    public void onConnected() {
                        Logger.tag(LOG_TAG).log("连接Google BillingClient成功");
                        SkuDetailsParams.newBuilder()
                                .setSkusList(productIds)
                                .setType("inapp");
                        // Queries store details for every product id from the wallet response,
                        // once the client has connected.
                        billingHelper
                                .querySkuDetails("inapp", productIds,
                                        new SkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(
                                                    BillingResult billingResult,
                                                    List<SkuDetails> skuDetailsList) {
                                                dismissPregress();
                                                Logger.tag(LOG_TAG)
                                                        .log(
                                                                "Google 商店查询应用内商品 code=%s "
                                                                        + "message=%s skuDetailsList=%s",
                                                                billingResult.getResponseCode(),
                                                                billingResult.getDebugMessage(),
                                                                skuDetailsList);
                                                // Only an OK result marks billing ready and replaces
                                                // the cache. On any other code the previous cache
                                                // and ready state stay as they were.
                                                if (billingResult.getResponseCode()
                                                        == BillingClient.BillingResponseCode.OK) {
                                                    billingReady = true;
                                                    MyWalletFragment.this.skuDetailsList.clear();
                                                    MyWalletFragment.this.skuDetailsList
                                                            .addAll(skuDetailsList);
                                                    // On the first OK query only, the first returned
                                                    // entry becomes skuDetails and a refresh load
                                                    // follows. That load sends its currency and
                                                    // reconnects billing once more, and the reconnect
                                                    // does not repeat this step because firstQuery is
                                                    // now false.
                                                    if (firstQuery) {
                                                        firstQuery = false;
                                                        if (skuDetailsList.size() > 0) {
                                                            skuDetails = skuDetailsList.get(0);
                                                        }
                                                        loadWallet(true);
                                                    }

                                                }
                                            }
                                        });

                    }

                    @Override
                    public void onConsumed(final PayOrder order, String token, int result) {
                        Logger.tag(LOG_TAG)
                                .log("Google 商店消费成功token=%s result=%s", token, result);
                        loadWallet(false);
                        sendMessage(new PaySuccessEvent());
                        try {
                            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {

                                @Override
                                public Object doInBackground() throws Throwable {
                                    // The stored row is deleted only here, so an order settled on
                                    // the server but not yet consumed is still stored and is
                                    // replayed on a later visit.
                                    orderDao.deleteOrder(UserSessionHelper.getUid(),
                                            order.orderId);
                                    return null;
                                }

                                @Override
                                public void onSuccess(Object o) {

                                }
                            });

                            AnalyticsTracker.getInstance().logPurchase(getActivity(), order.orderId,
                                    order.item.getCost() / 100.0f);
                        } catch (Throwable t) {
                            Logger.e(t, "logPurchase error");
                        }
                    }

                    @Override
                    public void onPurchasesUpdated(List<Purchase> purchases) {
                        Logger.tag(LOG_TAG).log("Google 商店购买成功 purchases=%s", purchases);
                        for (final Purchase p : purchases) {
                            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            RechargeProductsItem productsItem = null;
                            String sku = "";
                            for (RechargeProductsItem item : walletData
                                    .getRechargeProducts()) {
                                for (String productID : p.getSkus()) {
                                    if (!TextUtils.isEmpty(productID) && productID
                                            .equals(item.getStoreProductId())) {
                                        productsItem = item;
                                        sku = productID;
                                        break;
                                    }
                                }
                            }
                            if (productsItem != null) {

                                final PayOrder order = new PayOrder();
                                order.uid = UserSessionHelper.getUid();
                                order.amount = productsItem.getCost();
                                // Unit, payMethod and chId are fixed values for every purchase
                                // made through this flow. order.sku holds the matched store id,
                                // which submitGoogleOrder uses to look up currency and price.
                                order.unit = "USD";
                                order.payMethod = "app";
                                order.chId = "google";
                                order.prodId = productsItem.getProductId();
                                order.item = productsItem;
                                order.sku = sku;
                                order.orderId = p.getOrderId();
                                final GoogleProdInfo info = new GoogleProdInfo();
                                info.purchaseData = p.getOriginalJson();
                                info.signature = p.getSignature();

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
                                                info.purchaseData,
                                                info.signature,
                                                p.getPurchaseToken()
                                        );
                                        // The row is written before the order is submitted, so a
                                        // submission that fails or never completes leaves a row
                                        // for replayStoredOrders. The submit then starts from the
                                        // IO thread.
                                        orderDao.insert(new WalletOrder[]{walletOrder});

                                        Logger.tag(LOG_TAG)
                                                .log("下单: id: " + p.getOrderId());
                                        submitGoogleOrder(order, info, p.getPurchaseToken());
                                        return null;
                                    }

                                    @Override
                                    public void onSuccess(Object o) {

                                    }
                                });

                            } else {
                                Logger.tag(LOG_TAG)
                                        .log("没有找到app服务列表对应的商品 p=" + p);
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing once detached. The dialog cannot be dismissed by back or outside touch, and
     * pressing OK does a refresh load, which also reconnects billing.
     */
    private void showRechargeSuccess(PayOrder order, PayResult payResult) {
        if (getActivity() == null) {
            return;
        }
        PTPowerDialog.Companion.builder(getActivity())
                .setMessage(R.string.Recharge_successful)
                .setDialogCancelable(false)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWallet(true);
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.release();
        }
        // Removes all pending handler work: the retry loop and any five-second status polls.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds what is needed to resubmit a failed order. sku keeps whatever third argument the
     * submit call received, and retryCount is read by shouldRetry.
     */
    private class RetryOrder {
        PayOrder order;
        GoogleProdInfo info;
        String sku;
        int retryCount;

        public RetryOrder(PayOrder order, GoogleProdInfo info, String sku, int retryCount) {
            this.order = order;
            this.info = info;
            this.sku = sku;
            this.retryCount = retryCount;
        }
    }

}
