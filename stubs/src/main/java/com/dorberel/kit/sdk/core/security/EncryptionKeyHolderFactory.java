// Stand-in for Snap Kit (core, package renamed com.dorberel.kit.sdk; not served): the key from the preferences (a new one when the RSA key changed) or from the key store.
package com.dorberel.kit.sdk.core.security;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionKeyHolderFactory {
    private static final String PREF_KEY = "aes_key";
    private static final String ALIAS = "dorberel_kit_aes";

    private EncryptionKeyHolderFactory() {
    }

    public static EncryptionKeyHolder fromPreferences(SharedPreferences pref, RsaKeyManager keyManager, boolean rsaKeyChanged)
            throws NoSuchAlgorithmException {
        String saved = pref.getString(PREF_KEY, null);
        if (saved != null && !rsaKeyChanged) {
            return new EncryptionKeyHolder(new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES"), false);
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        pref.edit().putString(PREF_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
        return new EncryptionKeyHolder(key, true);
    }

    public static EncryptionKeyHolder fromKeyStore(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, InvalidAlgorithmParameterException {
        KeyStore.Entry entry = keyStore.getEntry(ALIAS, null);
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return new EncryptionKeyHolder(((KeyStore.SecretKeyEntry) entry).getSecretKey(), false);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStore.getProvider().getName());
        generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(false)
                .build());
        return new EncryptionKeyHolder(generator.generateKey(), true);
    }
}
