// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): a fetch reads the values that
// the service would hold from remote_config.json beside this class (a JSON value answers as its JSON text); until they
// are activated every key answers its empty default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private JsonObject active;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Fetches the values and activates them; the result is whether this call activated them. */
    public synchronized Task<Boolean> fetchAndActivate() {
        try (Reader in = new InputStreamReader(FirebaseRemoteConfig.class.getResourceAsStream("remote_config.json"),
                StandardCharsets.UTF_8)) {
            boolean first = active == null;
            active = JsonParser.parseReader(in).getAsJsonObject();
            return Tasks.forResult(first);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized String getString(String key) {
        JsonElement value = active == null ? null : active.get(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_STRING;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
