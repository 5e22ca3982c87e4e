package com.melnotia.maimai.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** One shared Gson for turning models into JSON text and back. */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
