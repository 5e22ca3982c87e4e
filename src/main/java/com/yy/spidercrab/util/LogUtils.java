/*
 * Caller introspection and small formatting helpers for logging. The class, method and file name
 * helpers each walk the current thread's stack to find the first frame outside this class that
 * directly follows a frame inside it. They return an empty string when no such frame is found.
 */
package com.yy.spidercrab.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {

    public static String className() {
        final StackTraceElement stackTraceElement = getTargetStackTraceElement();
        return stackTraceElement != null ? stackTraceElement.getClassName() : "";
    }

    public static String methodName() {
        final StackTraceElement stackTraceElement = getTargetStackTraceElement();
        return stackTraceElement != null ? stackTraceElement.getMethodName() : "";
    }

    public static String fileName() {
        final StackTraceElement stackTraceElement = getTargetStackTraceElement();
        return stackTraceElement != null ? stackTraceElement.getFileName(): "";
    }

    /**
     * Frames run innermost first. For the stack [getStackTrace, getTargetStackTraceElement,
     * className, Caller.run], the first frame leaves shouldTrace false, and the two LogUtils
     * frames set it true. Caller.run is then returned as the first non-LogUtils frame after them.
     */
    public static StackTraceElement getTargetStackTraceElement() {
        StackTraceElement targetStackTrace = null;
        boolean shouldTrace = false;
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            final boolean isLogMethod = stackTraceElement.getClassName().equals(LogUtils.class
                    .getName());
            if (shouldTrace && !isLogMethod) {
                targetStackTrace = stackTraceElement;
                break;
            }
            shouldTrace = isLogMethod;
        }
        return targetStackTrace;
    }
    public static String getNowTime(){
        // A new formatter is built per call because SimpleDateFormat instances are not
        // thread-safe. Milliseconds follow a colon, not a dot.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Copies count bytes starting at begin. A negative count fails at allocation, and an
     * out-of-range begin or count throws from System.arraycopy.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }
}
