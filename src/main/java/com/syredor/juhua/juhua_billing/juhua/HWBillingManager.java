/*
 * Wraps the HMS in-app purchase client for an Activity: it loads product details, lists owned
 * purchases, starts a purchase, reads the payment result and consumes a purchase. Every outcome
 * except product loading goes through one shared Callback field as an integer code plus a payload.
 * The payload can be a list of PurchaseResultInfo, a message string, a consume result or an order
 * id. Product loading reports through its own LoadCallback instead. A purchase started by gotoPay
 * finishes in the host Activity, which must forward its onActivityResult here. Purchase lists are
 * handed on only after CipherUtil.doCheck accepts the data and signature against the key from Key.
 */
package com.syredor.juhua.juhua_billing.juhua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HWBillingManager {
    /**
     * This one field receives every outcome except product loading. Each call site checks it for
     * null, so once destroy has run, late async results are dropped without notice.
     */
    private Callback<Integer, Object> callback;
    public static final String TAG = "HWBillingManager";
    /**
     * Request code passed to startResolutionForResult in gotoPay; onActivityResult ignores every
     * other request code.
     */
    public static final int REQ_CODE_BUY = 4002;
    /**
     * These are this class's own callback codes, but onActivityResult also forwards raw store
     * return codes such as 60000 and 60051 as the code, so receivers must handle both kinds.
     */
    public static final int PURCHASE_SUCCESS = 1001;
    public static final int CONSUME_SUCCESS = 1002;
    public static final int ERROR = 1003;
    public static final int ALREADY_CONSUMED = 1004;

    /**
     * 获取手机品牌 即 android.os.Build.BRAND
     *
     * @return 手机品牌
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 是否是华为设备
     */
    public static boolean isHw() {
        // Lowercases the brand and accepts only these two exact values; any other brand string
        // returns false.
        return getBrand().toLowerCase().equals("honor") || getBrand().toLowerCase().equals("huawei");
    }


    public HWBillingManager() {
    }

    /**
     * Only drops the callback reference; queries or purchase intents already in flight are not
     * cancelled, and their results are discarded.
     */
    public void destroy() {
        this.callback = null;
    }


    public void setCallback(Callback<Integer, Object> callback) {
        this.callback = callback;
    }


    /**
     * 加载商品
     */
    public void loadProduct(final Activity activity, final List<String> skuDetailsList, final String skuType, final LoadCallback loadCallback) {
        // Requests details for all given ids under one price type derived from skuType. On
        // success, loadCallback gets the product list, or null when the result itself is null.
        IapClient mClient = Iap.getIapClient(activity);
        Task task = mClient.obtainProductInfo(createProductInfoReq(skuDetailsList, skuType));
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                if (loadCallback != null) {
                    if (result != null) {
                        loadCallback.onSuccess(result.getProductInfoList());
                    } else {
                        loadCallback.onSuccess(null);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The toast is shown before loadCallback is notified, so the activity is still
                // touched on failure. Code 60050 gets a sign-in hint, other store errors show
                // their message, and any other exception shows a generic text.
                Log.e(TAG, e.getMessage());
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    if (returnCode == 60050) {
                        // 60050: the user is not signed in with a HUAWEI ID
                        Toast.makeText(activity, "Please sign in to the app with a HUAWEI ID.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                }
                if (loadCallback != null) {
                    loadCallback.onError(e.getMessage());
                }
            }
        });
    }


    /**
     * Maps the billing type to the store's price type: "subs" gives 2, and every other value, null
     * and "inapp" included, gives 0.
     */
    int getProductType(String billingType) {
        if ("subs".equals(billingType)) {
            // subscription
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * The same price type applies to every id in the list, so subscriptions and one-time products
     * have to be loaded in separate calls.
     */
    private ProductInfoReq createProductInfoReq(List<String> skuIdList, String billingType) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(getProductType(billingType));
        req.setProductIds(skuIdList);
        return req;
    }


    /**
     * 查询过往购买
     */
    public void queryPurchases(final Activity activity) {
        // Runs two owned-purchase queries in sequence, one-time products ("inapp") first and then
        // subscriptions. Their combined list goes out in one PURCHASE_SUCCESS callback only after
        // the second query succeeds; if either query fails, the callback is never called.
        final IapClient mClient = Iap.getIapClient(activity);
        Task task = mClient.obtainOwnedPurchases(createOwnedPurchasesReq("inapp"));
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // This list is filled across both success handlers, which is why it is final: the
                // nested subscription listener appends to it.
                final List<PurchaseResultInfo> purchaseList = new ArrayList<>();
                // The item, purchase data and signature lists are read at the same index i, so
                // they are treated as parallel lists of equal order.
                for (int i = 0; i < result.getItemList().size(); i++) {
                    PurchaseResultInfo info = new PurchaseResultInfo();
                    info.setInAppDataSignature(result.getInAppSignature().get(i));
                    info.setInAppPurchaseData(result.getInAppPurchaseDataList().get(i));
                    // Entries that fail the check are logged and left out. For example, with 3
                    // owned items of which 1 fails, 2 are added.
                    if (CipherUtil.doCheck(
                            result.getInAppPurchaseDataList().get(i),
                            result.getInAppSignature().get(i),
                            Key.getPublicKey()
                    )) {
                        purchaseList.add(info);
                    } else {
                        Log.e(TAG, "queryPurchases sign failed");
                    }
                }
                // Started from inside the first success handler, so subscriptions are fetched only
                // after every one-time purchase has been processed.
                Task task = mClient.obtainOwnedPurchases(createOwnedPurchasesReq("subs"));
                task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        for (int i = 0; i < result.getItemList().size(); i++) {
                            PurchaseResultInfo info = new PurchaseResultInfo();
                            info.setInAppDataSignature(result.getInAppSignature().get(i));
                            info.setInAppPurchaseData(result.getInAppPurchaseDataList().get(i));
                            try {
                                // Parses the purchase JSON to read its state; a parse failure
                                // skips only this entry, and the loop continues with the next
                                // index.
                                InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(result.getInAppPurchaseDataList().get(i));
                                int state = inAppPurchaseDataBean.getPurchaseState();
                                boolean isSubValid = inAppPurchaseDataBean.isSubValid();
                                // Only subscriptions in state 0 that are still valid go on to the
                                // signature check. Expired ones, or ones in any other state, are
                                // dropped without a log.
                                if (state == 0 && isSubValid) {
                                    if (CipherUtil.doCheck(
                                            result.getInAppPurchaseDataList().get(i),
                                            result.getInAppSignature().get(i),
                                            Key.getPublicKey()
                                    )) {
                                        purchaseList.add(info);
                                    } else {
                                        Log.e(TAG, "queryPurchases sign failed");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (callback != null) {
                            // This call happens even when the list is empty, so a user who owns
                            // nothing still produces PURCHASE_SUCCESS with zero items.
                            callback.onCallback(PURCHASE_SUCCESS, purchaseList);
                        }
                    }
                });
            }
        });
    }


    /**
     * 支付
     */
    public void gotoPay(
            final Activity activity,
            final String skuId,
            String developerPayload,
            String billingType
    ) {
        // First asks which products of this billing type are already owned. If skuId is among
        // them, its verified record is delivered as PURCHASE_SUCCESS and no new purchase starts;
        // otherwise a purchase intent is created.
        final IapClient mClient = Iap.getIapClient(activity);
        Task task = mClient.obtainOwnedPurchases(createOwnedPurchasesReq(billingType));
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // contains and indexOf compare whole id strings; indexOf returns the first match,
                // and that index picks the matching data and signature.
                if (result.getItemList().contains(skuId)) {
                    int i = result.getItemList().indexOf(skuId);
                    PurchaseResultInfo info = new PurchaseResultInfo();
                    info.setInAppDataSignature(result.getInAppSignature().get(i));
                    info.setInAppPurchaseData(result.getInAppPurchaseDataList().get(i));
                    boolean isSignValid = CipherUtil.doCheck(
                            result.getInAppPurchaseDataList().get(i),
                            result.getInAppSignature().get(i),
                            Key.getPublicKey()
                    );
                    if (isSignValid) {
                        List<PurchaseResultInfo> purchaseList = new ArrayList<>();
                        purchaseList.add(info);
                        if (HWBillingManager.this.callback != null) {
                            HWBillingManager.this.callback.onCallback(PURCHASE_SUCCESS, purchaseList);
                        }
                    } else {
                        // When the check fails, the code only logs: the callback receives nothing,
                        // and no new purchase is started for this sku.
                        Log.e(TAG, "gotoPay owned purchase sign failed");
                    }
                } else {
                    // The price type comes from the same billingType used for the owned query, and
                    // developerPayload travels with the purchase request.
                    Task<PurchaseIntentResult> task2 = mClient.createPurchaseIntent(createPurchaseIntentReq(getProductType(billingType), skuId, developerPayload));
                    task2.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                        @Override
                        public void onSuccess(PurchaseIntentResult result) {
                            // Obtain the pending intent for payment.
                            if (result == null) {
                                // These early exits, like the missing-resolution branch below,
                                // only log, so the callback gets no result for this attempt.
                                Log.d(TAG, "result is null");
                                return;
                            }
                            Status status = result.getStatus();
                            if (status == null) {
                                Log.d(TAG, "status is null");
                                return;
                            }
                            // A resolution means the store supplied a payment screen. Launching it
                            // with REQ_CODE_BUY makes the outcome arrive in the activity's
                            // onActivityResult, which must pass it to this class.
                            if (status.hasResolution()) {
                                try {
                                    // you should startResolutionForResult in the Activity
                                    status.startResolutionForResult(activity, REQ_CODE_BUY);
                                } catch (IntentSender.SendIntentException exp) {
                                    Log.d(TAG, exp.getMessage());
                                }
                            } else {
                                Log.d(TAG, "intent is null");
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, e.getMessage());
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                            if (e instanceof IapApiException) {
                                IapApiException apiException = (IapApiException) e;
                                int returnCode = apiException.getStatusCode();
                                Log.d(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                            }
                            // A failure to create the intent reaches the callback as ERROR, with
                            // the exception message as payload, after the toast.
                            if (callback != null) {
                                callback.onCallback(ERROR, e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    private PurchaseIntentReq createPurchaseIntentReq(
            int productType,
            String skuId,
            String developerPayload
    ) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(skuId);
        req.setPriceType(productType);
        req.setDeveloperPayload(developerPayload);
        return req;
    }

    private OwnedPurchasesReq createOwnedPurchasesReq(String billingType) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(getProductType(billingType));
        return req;
    }

    /**
     * 回调Activity
     */
    public void onActivityResult(final Activity activity,
                                 final int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Only REQ_CODE_BUY is handled, so a host can forward all its activity results here
        // without filtering.
        if (requestCode == REQ_CODE_BUY) {
            // A missing Intent shows a toast but never calls the callback.
            if (data == null) {
                Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            // The return code, purchase data and signature are all read from the Intent;
            // resultCode is not consulted at all.
            PurchaseResultInfo purchaseIntentResult = Iap.getIapClient(activity).
                    parsePurchaseResultInfoFromIntent((data));
            Log.d(TAG, "OrderStatusCode code:" + purchaseIntentResult.getReturnCode());
            // Only return code 0 becomes PURCHASE_SUCCESS, and only if the signature check passes.
            // Codes 60000, 60051 and every other code are forwarded unchanged as the callback
            // code, with a message string.
            switch (purchaseIntentResult.getReturnCode()) {
                case 60000:
                    // 用户取消
                    if (this.callback != null) {
                        this.callback.onCallback(purchaseIntentResult.getReturnCode(), "user cancel");
                    }
                    break;
                case 0:
                    // 订单支付成功，请校验数据
                    boolean isPaySuccess = CipherUtil.doCheck(
                            purchaseIntentResult.getInAppPurchaseData(),
                            purchaseIntentResult.getInAppDataSignature(),
                            Key.getPublicKey()
                    );
                    if (isPaySuccess) {
                        if (this.callback != null) {
                            List<PurchaseResultInfo> purchaseList = new ArrayList<>();
                            purchaseList.add(purchaseIntentResult);
                            this.callback.onCallback(PURCHASE_SUCCESS, purchaseList);
                        }
                    } else {
                        // When the signature check fails, the user sees a toast while the callback
                        // receives nothing.
                        Toast.makeText(activity, "Pay successful,sign failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 60051:
                    // 60051, the product has been owned.
                    if (this.callback != null) {
                        this.callback.onCallback(purchaseIntentResult.getReturnCode(), "you have owned the product");
                    }
                    break;
                // Every code not matched above is forwarded as-is with "Pay failed", so receivers
                // cannot rely on seeing only known codes.
                default:
                    if (this.callback != null) {
                        this.callback.onCallback(purchaseIntentResult.getReturnCode(), "Pay failed");
                    }
                    break;
            }
        }
    }


    /**
     * 消费非订阅类商品
     */
    public void consumeOwnedPurchase(final Context context, String inAppPurchaseData, final String orderId) {
        // Consumes the purchase whose token is taken from inAppPurchaseData. On success, the raw
        // ConsumeOwnedPurchaseResult is passed with CONSUME_SUCCESS; orderId is used only in the
        // already-consumed case.
        final IapClient mClient = Iap.getIapClient(context);
        Task task = mClient.consumeOwnedPurchase(createConsumeOwnedPurchaseReq(inAppPurchaseData));
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.i(TAG, "consumeOwnedPurchase success");
                if (callback != null) {
                    callback.onCallback(CONSUME_SUCCESS, result);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.getMessage());
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    // 60053: the product is not owned (already consumed)
                    if (returnCode == 60053 && callback != null) {
                        callback.onCallback(ALREADY_CONSUMED, orderId);
                    }
                    Log.e(TAG, "consumeOwnedPurchase fail,returnCode: " + returnCode);
                }
            }
        });
    }

    private ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String inAppPurchaseData) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try {
            // If the JSON cannot be parsed, the error is only logged, and the request is still
            // returned and sent without a purchase token.
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            req.setPurchaseToken(inAppPurchaseDataBean.getPurchaseToken());
        } catch (JSONException e) {
            Log.e(TAG, "createConsumeOwnedPurchaseReq JSONExeption");
        }
        return req;
    }


}
