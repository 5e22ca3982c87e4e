// Stand-in for the CC component bus (com.billy.android:cc): the result a component sends back, with its data items.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    private final boolean success;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(boolean success) {
        this.success = success;
    }

    public static CCResult success() {
        return new CCResult(true);
    }

    public static CCResult error() {
        return new CCResult(false);
    }

    /**
     * Same as error(): unlike the library, no error code or message marks the unsupported action.
     */
    public static CCResult errorUnsupportedActionName() {
        return error();
    }

    public boolean isSuccess() {
        return success;
    }

    public CCResult addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key, T defaultValue) {
        Object value = data.get(key);
        return value == null ? defaultValue : (T) value;
    }
}
