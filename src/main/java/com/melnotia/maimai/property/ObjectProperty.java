/*
 * Stores an object as a JSON string under one key. Gson converts it using the given Type, so
 * generic element types are kept. The last value read or written is held in a volatile cache.
 * decode and encode both lock on the instance, so a read cannot interleave with a write. clear
 * removes the key with commit and empties the cache.
 */
package com.melnotia.maimai.property;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melnotia.log.Logger;

import java.lang.reflect.Type;

public class ObjectProperty<T> extends Property<T> {
    private static final String TAG = "ObjectProperty";

    private volatile T cache;
    private Type type;

    public ObjectProperty(String key, Type type, T defaultValue) {
        super(key, defaultValue);
        this.type = type;
    }

    @Override
    protected synchronized T decode() {
        // A null cache means not yet loaded, so a stored null or a failed parse is read from
        // storage again on every call.
        if (cache != null) {
            Logger.forTag(TAG).debug("==get obj==, cache obj=%s", cache);
            return cache;
        }

        // Only an absent or empty string gives defaultValue; a string that fails to parse gives
        // null, not the default.
        String value = sp.getString(key, "");
        T temp = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                temp = new Gson().fromJson(value, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            temp = defaultValue;
        }
        this.cache = temp;
        Logger.forTag(TAG).debug("==get obj==, obj=%s", cache);
        return cache;
    }

    @Override
    protected void encode(T s) {
        // The cache update and the JSON write are locked together.
        synchronized (this) {
            this.cache = s;
            Logger.forTag(TAG).debug("==set obj==, obj=%s", s);

            // Gson writes a null object as the text "null", which later parses back to null rather
            // than to the default.
            String value = new Gson().toJson(s, type);
            sp.edit().putString(key, value).apply();
        }
    }

    public void clear() {
        sp.edit().remove(key).commit();
        this.cache = null;
    }
}
