package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

/** A recharge product of the wallet: its store id, name and price in cents. */
public class RechargeProductsItem implements Serializable {
    private long productId;
    private String productName;
    private String storeProductId;
    private long cost;
    private boolean seleted;

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public long getCost() {
        return cost;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }
}
