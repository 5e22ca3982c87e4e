// Stand-in for the YY SCLog SDK's success handler with a result.
package com.yy.spidercrab.model.completion;

public interface OnSuccessArg<T> {
    void onSuccess(T result);
}
