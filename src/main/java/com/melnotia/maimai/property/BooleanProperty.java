/*
 * Boolean preference under one key in the shared SharedPreferences, written with apply.
 */
package com.melnotia.maimai.property;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String key) {
        super(key);
    }

    public BooleanProperty(String key, Boolean defaultValue) {
        super(key, defaultValue);
    }

    @Override
    public Boolean decode() {
        // The default is unboxed here, so after the one-argument constructor leaves it null,
        // decode throws NullPointerException.
        return sp.getBoolean(key, defaultValue);
    }

    @Override
    public void encode(Boolean s) {
        sp.edit().putBoolean(key, s).apply();
    }
}
