/*
 * Generic result listener with a success path that flags cached responses and a failure path.
 */
package com.melnotia.maimai.callback;

public interface Callback<Rsp>
{
    void onSuccess(Rsp response, boolean cache);

    void onFailure(Throwable error);

}
