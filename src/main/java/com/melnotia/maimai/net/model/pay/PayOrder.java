/*
 * Gathers the ids, amount, sku and payMethod of one order, along with its RechargeProductsItem in
 * item.
 */
package com.melnotia.maimai.net.model.pay;

public class PayOrder {

    public String orderId;
    public long prodId;
    public long amount;
    public String unit;
    public String sku;
    public long uid;
    public String chId;
    public String payMethod;
    public RechargeProductsItem item;
}
