/*
 * Reports either a result tagged with an integer request code, or a thrown error.
 */
package com.melnotia.maimai.utils;

public interface GetDataListener<T> {

    void onSuccess(int requestCode, T data);

    void onError(Throwable e);

}
