/*
 * Long preference under one key in the shared SharedPreferences, written with apply.
 */
package com.melnotia.maimai.property;

public class LongProperty extends Property<Long> {
    public LongProperty(String key) {
        super(key);
    }

    public LongProperty(String key, Long defaultValue) {
        super(key, defaultValue);
    }

    @Override
    public Long decode() {
        // The one-argument constructor leaves the default null, and unboxing it for getLong throws
        // NullPointerException.
        return sp.getLong(key, defaultValue);
    }

    @Override
    public void encode(Long s) {
        sp.edit().putLong(key, s).apply();
    }
}
