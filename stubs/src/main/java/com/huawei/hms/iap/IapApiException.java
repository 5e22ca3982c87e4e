// Stand-in for HMS IAP's IapApiException: a refusal with the store's return code.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(int statusCode, String message) {
        super(message);
        this.status = new Status(statusCode);
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public Status getStatus() {
        return status;
    }
}
