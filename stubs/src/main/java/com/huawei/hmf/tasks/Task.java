// Stand-in for Huawei's HMF Task (com.huawei.hmf.tasks), which no registry here serves: a finished
// result or failure, handed to the listeners on the main thread as the real tasks do.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final T result;
    private final Exception error;

    private Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forError(Exception error) {
        return new Task<>(null, error);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (error == null) {
            MAIN.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) {
            MAIN.post(() -> listener.onFailure(error));
        }
        return this;
    }
}
