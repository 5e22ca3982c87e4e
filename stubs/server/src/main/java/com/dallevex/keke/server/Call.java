package com.dallevex.keke.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One request: its parameters (query and JSON body merged) and the caller's session. */
public final class Call {
    public final LocalServer server;
    public final State state;
    public final JsonObject params;
    /** The request body as sent (a gzip body unpacked). */
    public final byte[] body;
    public final String token;

    Call(LocalServer server, JsonObject params, byte[] body, String token) {
        this.server = server;
        this.state = server.state;
        this.params = params;
        this.body = body;
        this.token = token;
    }

    /** The logged-in caller; code 2 (not logged in) without a valid token. */
    public long uid() {
        Long uid = state.uidOf(token);
        if (uid == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "not logged in");
        }
        return uid;
    }

    public State.User user() {
        return state.user(uid());
    }

    public JsonElement get(String name) {
        JsonElement e = params.get(name);
        return e == null || e.isJsonNull() ? null : e;
    }

    public long getLong(String name, long orElse) {
        JsonElement e = get(name);
        return e == null ? orElse : e.getAsLong();
    }

    public int getInt(String name, int orElse) {
        JsonElement e = get(name);
        return e == null ? orElse : e.getAsInt();
    }

    public String getString(String name, String orElse) {
        JsonElement e = get(name);
        return e == null ? orElse : e.getAsString();
    }

    /** A parameter that must be there; code 400 (message shown) without it. */
    public long requireLong(String name) {
        JsonElement e = get(name);
        if (e == null) {
            throw new ApiError(400, "missing " + name);
        }
        return e.getAsLong();
    }
}
