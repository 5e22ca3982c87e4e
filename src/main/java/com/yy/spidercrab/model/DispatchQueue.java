/*
 * Runs tasks either inline on the caller's thread or on an Android Handler's looper, depending on
 * whether a handler was supplied. async posts and returns, sync blocks until the task has run, and
 * asyncAfter delays it. With no handler, all three run the task on the calling thread before
 * returning. Handlers come from a HandlerProvider, which either wraps an existing Looper or starts
 * a new HandlerThread.
 */
package com.yy.spidercrab.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.yy.spidercrab.SCLog;

import java.util.concurrent.Semaphore;

public final class DispatchQueue {
    private final static String TAG = "DispatchQueue";

    /**
     * Shared queue backed by its own background thread, started when this class is first
     * initialized.
     */
    public final static DispatchQueue DIRECT = new DispatchQueue(new WorkerHandler("sclog_callBack"));

    private final Handler handler;

    public DispatchQueue() {
        // A null handler selects the inline branch in async, sync and asyncAfter.
        this.handler = null;
    }

    public DispatchQueue(HandlerProvider provider) {
        this.handler = provider.getHandler();
    }

    public void async(final Runnable runnable) {
        // Without a handler the task runs at once, and the call returns only after it finishes.
        if (handler == null) {
            SCLog.i("sclog", "DispatchQueue | async: runnable, run");
            runnable.run();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    public void sync(final Runnable runnable) {
        if (handler == null) {
            runnable.run();
            return;
        }

        // Running inline when already on the handler's thread is required. Posting and then
        // waiting would block the very thread that must run the posted task, so the wait would
        // never end.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            // The semaphore starts with no permits, and the posted task releases one after it
            // runs, which lets the caller's acquire return. Because the wait is uninterruptible,
            // an interrupt does not end it early.
            final Semaphore semaphore = new Semaphore(0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    semaphore.release();
                }
            });

            semaphore.acquireUninterruptibly(1);
        }
    }

    public void asyncAfter(int millis, final Runnable runnable) {
        if (handler == null) {
            // Inline mode blocks the caller for the whole delay. An interrupt ends the sleep
            // early, and the task still runs.
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
            runnable.run();
        } else {
            handler.postDelayed(runnable, millis);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public static interface HandlerProvider {
        Handler getHandler();
    }

    public static class LooperHandlerProvider implements HandlerProvider {

        private final Handler handler;

        public LooperHandlerProvider(Looper looper) {
            handler = new Handler(looper);
        }

        @Override
        public Handler getHandler() {
            return handler;
        }
    }

    public static class WorkerHandler implements HandlerProvider {

        private final String threadName;

        public WorkerHandler(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Handler getHandler() {
            // Each call starts a separate thread, so calling this twice yields two handlers on two
            // threads.
            HandlerThread handlerThread = new HandlerThread(threadName);
            handlerThread.start();
            return new Handler(handlerThread.getLooper());
        }
    }
}
