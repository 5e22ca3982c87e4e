/*
 * Every overload ends in show(CharSequence). It drops empty text or a missing app context, shows
 * the toast directly on the main thread, and otherwise posts it to a main-looper Handler. The int
 * overloads resolve the string resource first.
 */
package com.melnotia.maimai.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;

/** Short toasts from any thread; empty texts show nothing. */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posts from worker threads run on the UI
     * thread, where Toast is shown.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Protected rather than private so that ToastUtils2 can extend this class; every member is
     * static.
     */
    protected ToastUtils() {
    }

    public static void show(CharSequence text) {
        if (TextUtils.isEmpty(text) || AppContext.getContext() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            // The posted task reads the app context again when it runs, not when it is posted.
            MAIN.post(() -> Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void show(int resId) {
        show(ResourceUtils.getString(resId));
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showShort(CharSequence text) {
        show(text);
    }

    public static void showShort(int resId) {
        show(resId);
    }
}
