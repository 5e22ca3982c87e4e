package com.melnotia.maimai.utils;

import com.blankj.utilcode.util.EncryptUtils;

/** The digest that signs a third-party login's credential. */
public final class TokenUtils {

    private TokenUtils() {
    }

    /** SHA-256 of the text, in lower-case hex. */
    public static String hash(String text) {
        return EncryptUtils.encryptSHA256ToString(text).toLowerCase();
    }
}
