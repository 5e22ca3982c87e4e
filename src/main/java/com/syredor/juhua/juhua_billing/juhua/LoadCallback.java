/*
 * Receives the outcome of loadProduct: the product list, which may be null, or the failure
 * message.
 */
package com.syredor.juhua.juhua_billing.juhua;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

public interface LoadCallback {
    void onSuccess(List<ProductInfo> list);

    void onError(String errorMsg);
}
