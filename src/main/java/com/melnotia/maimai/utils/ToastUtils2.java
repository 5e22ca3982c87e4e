package com.melnotia.maimai.utils;

/** The toast helper under the name that most Kotlin screens use; all of it is {@link ToastUtils}'. */
public final class ToastUtils2 extends ToastUtils {

    private ToastUtils2() {
    }
}
