// Stand-in for HMS IAP's IapClient. This machine has no HMS Core and no HUAWEI ID, so nothing is
// paid here: the app's products are unknown to it, a purchase is refused with 60050 (not signed
// in), and the owned purchases are only those that a test hands in with addOwnedPurchase.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IapClient {
    public static final int NOT_SIGNED_IN = 60050;
    public static final int NOT_OWNED = 60053;

    /** Each owned purchase: price type, product id, purchase data, signature. */
    private final List<Object[]> owned = new ArrayList<>();

    IapClient() {
    }

    /** For tests only: the store reports this purchase as owned until it is consumed. */
    public synchronized void addOwnedPurchase(int priceType, String productId, String inAppPurchaseData, String signature) {
        owned.add(new Object[]{priceType, productId, inAppPurchaseData, signature});
    }

    public synchronized void clearOwnedPurchases() {
        owned.clear();
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return Task.forResult(new ProductInfoResult(new ArrayList<>()));
    }

    public synchronized Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        OwnedPurchasesResult result = new OwnedPurchasesResult();
        for (Object[] p : owned) {
            if ((int) p[0] == req.getPriceType()) {
                result.getItemList().add((String) p[1]);
                result.getInAppPurchaseDataList().add((String) p[2]);
                result.getInAppSignature().add((String) p[3]);
            }
        }
        return Task.forResult(result);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return Task.forError(new IapApiException(NOT_SIGNED_IN, "no HUAWEI ID is signed in on this machine"));
    }

    /** The store's answer that an activity result carries: return code, purchase data, signature. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo info = new PurchaseResultInfo(data.getIntExtra("returnCode", -1));
        info.setInAppPurchaseData(data.getStringExtra("inAppPurchaseData"));
        info.setInAppDataSignature(data.getStringExtra("inAppDataSignature"));
        return info;
    }

    public synchronized Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (Iterator<Object[]> it = owned.iterator(); it.hasNext(); ) {
            String data = (String) it.next()[2];
            try {
                if (new InAppPurchaseData(data).getPurchaseToken().equals(req.getPurchaseToken())) {
                    it.remove();
                    return Task.forResult(new ConsumeOwnedPurchaseResult(data));
                }
            } catch (org.json.JSONException ignored) {
                // not this purchase
            }
        }
        return Task.forError(new IapApiException(NOT_OWNED, "the product is not owned"));
    }
}
