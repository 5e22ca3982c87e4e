/*
 * Wraps one shared Gson for turning objects into JSON and back, either into a plain class or a
 * generic Type such as a ParameterizedTypeImpl.
 */
package com.melnotia.maimai.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/** JSON text of objects and back, with Gson; text that is no such JSON reads as null. */
public final class JsonUtils {

    /**
     * Gson instances are thread-safe, so this one serves every caller.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Only syntax errors become null here; Gson also returns null for null or empty text,
        // while its other exceptions still propagate.
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> T parseJson(String json, Class<T> type) {
        return fromJson(json, type);
    }
}
