package com.melnotia.maimai.base;

import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of a server call, itself a Disposable for addObserver. It takes what the call emits
 * (mostly an HttpResponse): a reply whose code isOk rejects, or an error, reaches onFailure as a
 * BaseException with the server's code and message; anything else reaches onSuccess. onFinish
 * follows the call's end either way.
 */
public class ResponseCallback<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        if (t instanceof HttpResponse) {
            HttpResponse<?> response = (HttpResponse<?>) t;
            if (!isOk(response.code)) {
                onFailure(new BaseException(response.code, response.message, null));
                return;
            }
        }
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(BaseException.buildException(e));
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onSuccess(T data) {
    }

    public void onFailure(BaseException e) {
    }

    public void onFinish() {
    }

    /** Which reply codes count as success. */
    public boolean isOk(int code) {
        return HttpResponse.isOk(code);
    }
}
