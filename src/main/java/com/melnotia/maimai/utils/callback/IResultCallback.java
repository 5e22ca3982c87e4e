package com.melnotia.maimai.utils.callback;

/** Tells whether a step succeeded. */
public interface IResultCallback {
    void onSuccess();

    void onFailure();
}
