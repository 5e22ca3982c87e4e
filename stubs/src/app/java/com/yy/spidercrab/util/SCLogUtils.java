// Stand-in for the YY SCLog SDK's helper: an RPC answer's bytes as its JSON text.
package com.yy.spidercrab.util;

import java.nio.charset.StandardCharsets;

public final class SCLogUtils {
    private SCLogUtils() {
    }

    public static String getJsonData(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
