package com.syredor.juhua.juhua_billing.juhua;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of a purchase's data: SHA256withRSA over the data's UTF-8 bytes,
 * with the base64 X.509 public key and a base64 signature.
 */
public final class CipherUtil {
    private static final String TAG = "CipherUtil";

    private CipherUtil() {
    }

    /** False for a missing, malformed or wrong signature. */
    public static boolean doCheck(String content, String sign, String publicKey) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "doCheck failed: " + e);
            return false;
        }
    }
}
