package com.melnotia.maimai.utils;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.schedulers.Schedulers;

/** Runs work on the main thread now or after a delay, or in the background. */
public final class DelayedTasks {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DelayedTasks() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postLater(Runnable task) {
        MAIN.post(task);
    }

    public static void runLater(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        MAIN.postDelayed(task, delayMs);
    }

    public static void runDelayed(Runnable task, long delayMs) {
        MAIN.postDelayed(task, delayMs);
    }

    public static void removeCallbacks(Runnable task) {
        MAIN.removeCallbacks(task);
    }

    public static void remove(Runnable task) {
        MAIN.removeCallbacks(task);
    }

    /** True on the main thread, where a task may run at once. */
    public static boolean isReady() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once when called on the main thread, else posts it there. */
    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnMain(task);
    }

    public static void runInBackground(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }
}
