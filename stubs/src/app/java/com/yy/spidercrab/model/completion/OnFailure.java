// Stand-in for the YY SCLog SDK's failure handler.
package com.yy.spidercrab.model.completion;

import com.yy.spidercrab.model.SCError;

public interface OnFailure {
    void onFailure(SCError error);
}
