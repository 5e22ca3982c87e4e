/*
 * doCheck takes the data, a Base64 signature and a Base64 X.509 public key. It is expected to pass
 * only for SHA256withRSA over unchanged data with the signer's key, and to give false, rather than
 * throw, for altered data, a bad or null signature, or another key.
 */
package com.syredor.juhua.juhua_billing.juhua;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The purchase signature check: only the data that the key's owner signed passes. */
@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

    @Test
    public void onlyTheSignedDataWithTheSignersKeyPasses() throws Exception {
        KeyPair store = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"gold_100\",\"purchaseToken\":\"t1\"}";
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(store.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(CipherUtil.doCheck(data, sign, publicKey));
        assertFalse(CipherUtil.doCheck(data.replace("gold_100", "gold_999"), sign, publicKey));
        // Key.getPublicKey holds a different key from the one generated here, so the correct
        // signature still fails.
        assertFalse(CipherUtil.doCheck(data, sign, Key.getPublicKey()));
        assertFalse(CipherUtil.doCheck(data, "not a signature", publicKey));
        assertFalse(CipherUtil.doCheck(data, null, publicKey));
    }
}
