package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each user's music list for the rooms: the tracks the user added, each with its own mySongId. */
final class MusicEndpoints implements LocalServer.Endpoints {
    private final Map<Long, List<JsonObject>> lists = new HashMap<>();
    private int nextId = 1;

    @Override
    public void register(LocalServer server) {
        server.route("/user/music/list", call -> {
            JsonArray list = new JsonArray();
            lists.getOrDefault(call.uid(), List.of()).forEach(list::add);
            return list;
        });
        server.route("/user/music/add", call -> {
            long uid = call.uid();
            JsonElement music = call.get("music");
            if (music == null || !music.isJsonObject()) {
                throw new ApiError(400, "missing music");
            }
            JsonObject track = music.getAsJsonObject().deepCopy();
            track.addProperty("mySongId", nextId++);
            track.addProperty("uploadUid", uid);
            track.addProperty("isAdd", 1);
            lists.computeIfAbsent(uid, k -> new ArrayList<>()).add(track);
            return "ok";
        });
        server.route("/user/music/delete", call -> {
            List<JsonObject> list = lists.getOrDefault(call.uid(), new ArrayList<>());
            for (JsonElement id : call.params.getAsJsonArray("songIds")) {
                list.removeIf(t -> t.get("mySongId").getAsInt() == id.getAsInt());
            }
            return "ok";
        });
    }
}
