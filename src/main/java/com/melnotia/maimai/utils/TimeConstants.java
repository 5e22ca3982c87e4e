/*
 * Holds millisecond counts for common time units; DAY is 24*60*60*1000 = 86,400,000, which fits in
 * an int.
 */
package com.melnotia.maimai.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TimeConstants {
    public static final int MILLISECOND = 1;
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * 1000;
    public static final int HOUR = 60 * 60 * 1000;
    public static final int DAY = 24 * 60 * 60 * 1000;

    /**
     * Unit has no members and is kept only in source, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Unit {
    }
}
