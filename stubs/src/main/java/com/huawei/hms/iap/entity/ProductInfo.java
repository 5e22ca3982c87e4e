// Stand-in for HMS IAP's ProductInfo: a product with its prices.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    /**
     * Never set here, so null or 0, unlike HMS's store-filled values.
     */
    private String productId;
    private String currency;
    private String price;
    private long microsPrice;
    private String originalLocalPrice;
    private long originalMicroPrice;

    public String getProductId() {
        return productId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getOriginalLocalPrice() {
        return originalLocalPrice;
    }

    public long getOriginalMicroPrice() {
        return originalMicroPrice;
    }
}
