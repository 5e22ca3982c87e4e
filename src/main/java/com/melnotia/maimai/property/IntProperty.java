/*
 * Integer preference under one key in the shared SharedPreferences, written with apply.
 */
package com.melnotia.maimai.property;

public class IntProperty extends Property<Integer> {
    public IntProperty(String key) {
        super(key);
    }

    public IntProperty(String key, Integer defaultValue) {
        super(key, defaultValue);
    }

    @Override
    public Integer decode() {
        // The one-argument constructor leaves the default null, and unboxing it for getInt throws
        // NullPointerException.
        return sp.getInt(key, defaultValue);
    }

    @Override
    public void encode(Integer s) {
        sp.edit().putInt(key, s).apply();
    }
}
