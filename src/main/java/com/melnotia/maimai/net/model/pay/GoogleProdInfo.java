/*
 * Holds the two strings signature and purchaseData together as one record.
 */
package com.melnotia.maimai.net.model.pay;

public class GoogleProdInfo {

    public String signature;
    public String purchaseData;

}
