/*
 * Generic two-argument listener, used by HWBillingManager to deliver a result code and its
 * payload.
 */
package com.syredor.juhua.juhua_billing.juhua;

public interface Callback<K, V> {
    void onCallback(K k, V v);
}
