/*
 * Typed-result counterpart of SCCompletion, holding one success handler that receives a value and
 * one failure handler. Each dispatch posts a single task to the queue chosen at construction. It
 * has no hook lists and no chained completion. One constructor adapts an SCLog.CompletionArg
 * callback by forwarding results and errors to it.
 */
package com.yy.spidercrab.model.completion;

import android.os.Handler;
import android.os.Looper;

import com.yy.spidercrab.SCContext;
import com.yy.spidercrab.SCLog;
import com.yy.spidercrab.model.DispatchQueue;
import com.yy.spidercrab.model.SCError;

/**
 * SC Completion, return value type.
 * You can set the dispatch queue through x's handler, there will be default handler
 */
public final class SCCompletionArg<T> {

    private final DispatchQueue dispatchQueue;

    private OnSuccessArg<T> successHandler;

    private OnFailure failureHandler;

    /**
     * The queue is chosen as in SCCompletion: main looper, then the shared WORK queue's looper,
     * and otherwise DIRECT.
     */
    public SCCompletionArg() {
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper()) {
            this.dispatchQueue = new DispatchQueue(new DispatchQueue.LooperHandlerProvider(Looper.getMainLooper()));
        } else if (looper == SCContext.WORK.getHandler().getLooper()) {
            this.dispatchQueue = SCContext.WORK;
        } else {
            this.dispatchQueue = DispatchQueue.DIRECT;
        }
    }

    /**
     * Calls this() first so the queue still follows the calling thread, then installs forwarding
     * handlers. A null completion is tolerated, and outcomes are then dropped.
     */
    public SCCompletionArg(final SCLog.CompletionArg<T> completion) {
        this();
        this.onSuccess(new OnSuccessArg<T>() {
            @Override
            public void onSuccess(T arg) {
                if (completion != null) {
                    completion.onSuccess(arg);
                }
            }
        }).onFailure(new OnFailure() {
            @Override
            public void onFailure(SCError e) {
                if (completion != null) {
                    completion.onFailed(e);
                }
            }
        });
    }

    /**
     * Does not chain to this(), so no handlers exist until onSuccess or onFailure is called. A
     * null handler throws here.
     */
    public SCCompletionArg(Handler handler) {
        this.dispatchQueue = new DispatchQueue(new DispatchQueue.LooperHandlerProvider(handler.getLooper()));
    }

    /**
     * Replaces any earlier handler, including the forwarder installed by the adapter constructor.
     */
    public SCCompletionArg<T> onSuccess(OnSuccessArg<T> successHandler) {
        this.successHandler = successHandler;
        return this;
    }

    public SCCompletionArg<T> onFailure(OnFailure failureHandler) {
        this.failureHandler = failureHandler;
        return this;
    }

    /**
     * The result is captured in the posted task, while the handler is looked up only when the task
     * runs. A missing handler is logged, not reported as a failure.
     */
    void dispatchSuccess(final T finalResult) {
        this.dispatchQueue.async(new Runnable() {
            @Override
            public void run() {
                if (successHandler != null) {
                    successHandler.onSuccess(finalResult);
                } else {
                    SCLog.i("sclog", "[SCCompletion] dispatchSuccess | dispatchQueue async, success handler = null");
                }
            }
        });
    }

    void dispatchFailure(final SCError finalError) {
        this.dispatchQueue.async(new Runnable() {
            @Override
            public void run() {
                if (failureHandler != null) {
                    failureHandler.onFailure(finalError);
                } else {
                    SCLog.i("sclog", "[SCCompletion] dispatchFailure | dispatchQueue async, failure handler = null");
                }
            }
        });
    }
}
