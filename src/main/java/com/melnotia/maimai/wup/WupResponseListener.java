/*
 * Callback for a request's response, flagged if served from cache, or its error.
 */
package com.melnotia.maimai.wup;

public interface WupResponseListener<Rsp> {
    public void onResponse(Rsp rsp, boolean fromCache);
    public void onError(Throwable e);
}
