/*
 * Reports either a typed result, or an error given as an integer code and a message.
 */
package com.melnotia.maimai.utils;

public interface GetResponseListener<T> {

    void onSuccess(T data);

    void onError(int code, String msg);

}
