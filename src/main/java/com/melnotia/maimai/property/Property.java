/*
 * Base for typed preference wrappers. Each holds a key and an optional default, and get and set
 * delegate to the subclass's decode and encode. All subclasses share one SharedPreferences, the
 * app's default, fetched once when this class loads.
 */
package com.melnotia.maimai.property;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnotia.maimai.common.AppGlobals.AppContext;

public abstract class Property<V> {
    /**
     * AppContext must already hold a context before any Property class is first used.
     */
    protected static SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());

    protected String key;
    protected V defaultValue;

    Property(String key) {
        this.key = key;
    }

    Property(String key, V defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public void set(V s) {
        encode(s);
    }

    public V get() {
        return decode();
    }

    protected abstract V decode();

    protected abstract void encode(V s);
}
