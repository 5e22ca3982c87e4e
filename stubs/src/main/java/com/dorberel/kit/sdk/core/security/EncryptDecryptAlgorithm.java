// Stand-in for Snap Kit (core, package renamed com.dorberel.kit.sdk; not served): how the secure preferences turn a value into stored text and back.
package com.dorberel.kit.sdk.core.security;

public interface EncryptDecryptAlgorithm {
    String encrypt(String value);

    String decrypt(String stored);
}
