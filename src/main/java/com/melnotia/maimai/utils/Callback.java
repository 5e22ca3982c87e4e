/*
 * Generic one-method callback that passes a request key of type K with a value of type V.
 */
package com.melnotia.maimai.utils;

public interface Callback<K, V>{
    void onCallback(K requestCode, V t);
}
