package com.melnotia.maimai.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for the text "null" that a null value turns into when joined into a string. */
    public static boolean isNullText(String text) {
        return "null".equalsIgnoreCase(text);
    }
}
