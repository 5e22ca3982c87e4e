package com.melnotia.maimai.utils;

/** The aristocracy privilege: a user with any aristocracy level holds it. */
public final class PrivilegeUtils {
    private PrivilegeUtils() {
    }

    public static boolean isAristocrat(int aristocracyLevel) {
        return aristocracyLevel > 0;
    }

    /** The page where a user becomes an aristocrat. */
    public static String aristocracyUrl() {
        return UrlUtils.getAristocracyUrl();
    }
}
