// Stand-in for the YY SCLog SDK's context: the SDK's work queue, one worker thread.
package com.yy.spidercrab;

import com.yy.spidercrab.model.DispatchQueue;

public final class SCContext {
    public static final DispatchQueue WORK = new DispatchQueue(new DispatchQueue.WorkerHandler("sclog_work"));

    private SCContext() {
    }
}
