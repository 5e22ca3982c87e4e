// Stand-in for Snap Kit (core, package renamed com.dorberel.kit.sdk; not served): preferences whose values are stored through the algorithm.
package com.dorberel.kit.sdk.core.security;

import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SecureSharedPreferences {
    private final SharedPreferences preferences;
    private final EncryptDecryptAlgorithm algorithm;

    public SecureSharedPreferences(SharedPreferences preferences, EncryptDecryptAlgorithm algorithm, Gson gson) {
        this.preferences = preferences;
        this.algorithm = algorithm;
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value == null ? null : algorithm.encrypt(value)).apply();
    }

    public String get(String key) {
        String stored = preferences.getString(key, null);
        return stored == null ? null : algorithm.decrypt(stored);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
