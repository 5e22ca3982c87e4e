package com.melnotia.maimai.monthcard.model;

/** The month card on sale: the store's product id, the server's and the price in hundredths. */
public class ProductItem {
    long productId;
    String storeProductId;
    long cost;

    public long getProductId() {
        return productId;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public long getCost() {
        return cost;
    }
}
