/*
 * Checks for empty text and for text made only of ASCII digits, with null treated as empty.
 */
package com.melnotia.maimai.utils;

public final class DigitStringUtils {

    private DigitStringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for a non-empty text of ASCII digits only. */
    public static boolean isDigits(CharSequence text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Signs, spaces and non-ASCII digits fall outside this range, so "-5" or "1 2" give
            // false.
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
