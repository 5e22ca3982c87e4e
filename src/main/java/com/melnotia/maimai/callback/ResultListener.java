package com.melnotia.maimai.callback;

/**
 * The answer to a request: its result, or the error that stopped it.
 */
public interface ResultListener<T> {
    void onError(Throwable throwable);

    void onResult(T result, boolean fromCache);
}
