/*
 * Holds the outcome fields of a payment call: an app order id, a context string and two status
 * values.
 */
package com.melnotia.maimai.net.model.pay;

public class PayResult {

    public String appOrderId;
    public String payCtx;
    public int status;
    public String statusCode;

    @Override
    public String toString() {
        return "PayResult{" +
                "appOrderId='" + appOrderId + '\'' +
                ", payCtx='" + payCtx + '\'' +
                ", status='" + status + '\'' +
                ", statusCode='" + statusCode + '\'' +
                '}';
    }
}
