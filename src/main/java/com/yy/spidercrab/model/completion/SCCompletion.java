/*
 * Callback holder for an operation without a result. Handlers and hook runnables are registered
 * fluently, then a dispatch call posts one task to the queue captured at construction. That task
 * runs the before-hooks, then the handler, then any decorated completion, then the after-hooks, in
 * that order. The queue follows the constructing thread's looper unless a Handler is passed in.
 */
package com.yy.spidercrab.model.completion;

import android.os.Handler;
import android.os.Looper;

import com.yy.spidercrab.SCContext;
import com.yy.spidercrab.SCLog;
import com.yy.spidercrab.model.DispatchQueue;
import com.yy.spidercrab.model.SCError;

import java.util.LinkedList;
import java.util.List;

/**
 * SC Completion, no return value type.
 * You can set the dispatch queue through x's handler, there will be default handler
 */
public final class SCCompletion {

    /**
     * Runs each action synchronously in list order, so an exception from one skips the rest and
     * the steps after it in the posted task.
     */
    private static void dispatchActions(List<Runnable> actions) {
        for (Runnable action : actions) {
            action.run();
        }
    }

    private final DispatchQueue dispatchQueue;

    /**
     * Chained completion that receives the same outcome after this one's handler; when it is null,
     * CompletionUtils skips it.
     */
    private SCCompletion decorated;

    private OnSuccess successHandler;

    /**
     * The after-lists are prepended to, so later registrations run first, while preFailure is
     * appended to and keeps registration order.
     */
    private List<Runnable> preSuccess = new LinkedList<>();
    private List<Runnable> postSuccess = new LinkedList<>();
    private List<Runnable> preFailure = new LinkedList<>();
    private List<Runnable> postFailure = new LinkedList<>();

    private OnFailure failureHandler;

    /**
     * On the main thread dispatch goes through the main looper, and on SCContext.WORK's own thread
     * the shared WORK queue is reused. Any other thread, including one with no looper (where
     * myLooper is null), gets DispatchQueue.DIRECT.
     */
    public SCCompletion() {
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
     * Binds dispatch to the handler's looper, so a null handler throws NullPointerException here.
     */
    public SCCompletion(Handler handler) {
        this.dispatchQueue = new DispatchQueue(new DispatchQueue.LooperHandlerProvider(handler.getLooper()));
    }

    public SCCompletion onSuccess(OnSuccess successHandler) {
        this.successHandler = successHandler;
        return this;
    }

    public SCCompletion afterSuccess(Runnable runnable) {
        // Inserting at index 0 reverses registration order: registering A then B runs B before A
        // after success.
        this.postSuccess.add(0, runnable);
        return this;
    }

    public SCCompletion beforeFailure(Runnable runnable) {
        this.preFailure.add(runnable);
        return this;
    }

    public SCCompletion onFailure(OnFailure failureHandler) {
        this.failureHandler = failureHandler;
        return this;
    }

    public SCCompletion afterFailure(Runnable runnable) {
        this.postFailure.add(0, runnable);
        return this;
    }

    /**
     * Handler fields are read when the posted task runs, not when dispatch is called, so a handler
     * set in between is still used.
     */
    void dispatchSuccess() {
        this.dispatchQueue.async(new Runnable() {
            @Override
            public void run() {
                dispatchActions(preSuccess);
                if (successHandler != null) {
                    successHandler.onSuccess();
                } else {
                    SCLog.i("sclog", "[SCCompletion] dispatchSuccess | dispatchSuccess, successHandler == null");
                }
                // Forwarded before the post-hooks, so the chained completion is dispatched first
                // and this completion's after-hooks run last in this task.
                CompletionUtils.dispatchSuccess(decorated);
                dispatchActions(postSuccess);
            }
        });
    }

    void dispatchFailure(final SCError error) {
        this.dispatchQueue.async(new Runnable() {
            @Override
            public void run() {
                dispatchActions(preFailure);
                if (failureHandler != null) {
                    failureHandler.onFailure(error);
                } else {
                    SCLog.i("sclog", "[SCCompletion] dispatchFailure | dispatchFailure, failureHandler == null");
                }
                CompletionUtils.dispatchFailure(decorated, error);
                dispatchActions(postFailure);
            }
        });
    }

}
