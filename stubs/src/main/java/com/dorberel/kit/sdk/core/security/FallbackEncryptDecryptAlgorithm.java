// Stand-in for Snap Kit (core, package renamed com.dorberel.kit.sdk; not served): without a usable key the values are stored as they are.
package com.dorberel.kit.sdk.core.security;

public class FallbackEncryptDecryptAlgorithm implements EncryptDecryptAlgorithm {
    @Override
    public String encrypt(String value) {
        return value;
    }

    @Override
    public String decrypt(String stored) {
        return stored;
    }
}
