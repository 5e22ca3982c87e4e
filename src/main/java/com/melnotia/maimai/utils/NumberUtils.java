/*
 * Small string checks: digit-only text through DigitStringUtils, plain emptiness, and emptiness
 * after trimming.
 */
package com.melnotia.maimai.utils;

public final class NumberUtils {

    private NumberUtils() {
    }

    /** True for a non-empty text of digits only. */
    public static boolean isNumeric(String text) {
        return DigitStringUtils.isDigits(text);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmptyString(String text) {
        // Whitespace-only text such as "   " counts as empty here.
        return text == null || text.trim().isEmpty();
    }
}
