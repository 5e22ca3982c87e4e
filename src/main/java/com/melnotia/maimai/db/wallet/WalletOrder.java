package com.melnotia.maimai.db.wallet;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A store purchase that the server has not yet confirmed: kept until it is, so that a purchase
 * survives a failed request or a restart (table wallet_order).
 */
@Entity(tableName = "wallet_order", primaryKeys = {"uid", "orderId"})
public class WalletOrder {
    public long uid;
    public long amount;
    public String unit;
    public String payMethod;
    public String chId;
    public long prodId;
    /** The recharge product as JSON. */
    public String itemJson;
    public String sku;
    @NonNull
    public String orderId = "";
    public String purchaseData;
    public String signature;
    public String purchaseToken;

    public WalletOrder() {
    }

    public WalletOrder(long uid, long amount, String unit, String payMethod, String chId, long prodId,
                       String itemJson, String sku, @NonNull String orderId, String purchaseData,
                       String signature, String purchaseToken) {
        this.uid = uid;
        this.amount = amount;
        this.unit = unit;
        this.payMethod = payMethod;
        this.chId = chId;
        this.prodId = prodId;
        this.itemJson = itemJson;
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
    }
}
