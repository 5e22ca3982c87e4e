package com.melnotia.maimai.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnotia.maimai.common.storage.PreferenceStore;
import com.melnotia.maimai.property.BooleanProperty;

import java.util.ArrayList;
import java.util.List;

/** Settings and lists the app keeps in its preferences (a list as JSON under a key, such as the last home list). */
public final class ListStorage {
    /** The user's switch for voice effects (on until turned off). */
    private static final BooleanProperty soundEffectEnabled = new BooleanProperty("_soundEffectEnabled", true);
    private static final String FILE = "list_storage";
    private static final Gson GSON = new Gson();

    private ListStorage() {
    }

    public static boolean isSoundEffectEnabled() {
        return soundEffectEnabled.get();
    }

    /** The list kept under the key; empty when none is. */
    public static <T> List<T> read(Class<T> type, String key) {
        String json = (String) PreferenceStore.get(FILE, key, "");
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void write(List<?> list, String key) {
        PreferenceStore.put(FILE, key, GSON.toJson(list));
    }
}
