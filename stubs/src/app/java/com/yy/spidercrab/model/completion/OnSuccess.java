// Stand-in for the YY SCLog SDK's success handler.
package com.yy.spidercrab.model.completion;

public interface OnSuccess {
    void onSuccess();
}
