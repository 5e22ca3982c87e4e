/*
 * String preference under one key in the shared SharedPreferences, written with apply.
 */
package com.melnotia.maimai.property;

public class StringProperty extends Property<String> {
    public StringProperty(String key) {
        super(key);
    }

    public StringProperty(String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    public String decode() {
        // A missing key returns the default, which is null after the one-argument constructor.
        return sp.getString(key, defaultValue);
    }

    @Override
    public void encode(String s) {
        sp.edit().putString(key, s).apply();
    }
}
