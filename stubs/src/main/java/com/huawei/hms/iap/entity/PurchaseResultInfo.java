// Stand-in for HMS IAP's PurchaseResultInfo: a return code with the purchase data and its signature.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private String inAppPurchaseData;
    private String inAppDataSignature;

    public PurchaseResultInfo() {
        this(0);
    }

    public PurchaseResultInfo(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public void setInAppPurchaseData(String inAppPurchaseData) {
        this.inAppPurchaseData = inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }

    public void setInAppDataSignature(String inAppDataSignature) {
        this.inAppDataSignature = inAppDataSignature;
    }
}
