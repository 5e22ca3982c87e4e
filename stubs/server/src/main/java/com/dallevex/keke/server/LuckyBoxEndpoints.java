package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's lucky box: a box opened in a room (by {@link #boxOpened}) holds the slots of config
 * "luckyBox" of the seed, shuffled; each user in the room claims one slot of it, once, and gets
 * its gold. Each room whose config "roomGames" has "hasLuckyBox" starts with a box opened by its owner.
 */
public final class LuckyBoxEndpoints implements LocalServer.Endpoints {
    private static final class Box {
        long occurId;
        long roomId;
        long uid;
        final List<JsonObject> slots = new ArrayList<>();
        final Map<Integer, Long> drawnBy = new HashMap<>();
    }

    private final Map<Long, Box> boxes = new HashMap<>();
    private long nextId = 1;
    private State state;

    @Override
    public void register(LocalServer server) {
        state = server.state;
        for (Map.Entry<String, JsonElement> games : state.config.getAsJsonObject("roomGames").entrySet()) {
            JsonElement has = games.getValue().getAsJsonObject().get("hasLuckyBox");
            if (has != null && has.getAsInt() == 1) {
                long roomId = Long.parseLong(games.getKey());
                boxOpened(roomId, state.room(roomId).owner);
            }
        }
        server.route("/wallet/luckyBox/info", call -> {
            call.uid();
            Box box = boxes.get(call.requireLong("roomId"));
            JsonArray slots = new JsonArray();
            for (int pos = 0; box != null && pos < box.slots.size(); pos++) {
                long drawUid = box.drawnBy.getOrDefault(pos, 0L);
                slots.add(Json.obj("occurId", box.occurId, "roomId", box.roomId, "uid", box.uid, "pos", pos,
                        "drawUid", drawUid, "nick", drawUid == 0 ? "" : call.state.user(drawUid).nick,
                        "occurNick", call.state.user(box.uid).nick));
            }
            return Json.obj("luckyBoxRewardInfoList", slots);
        });
        server.route("/wallet/luckyBox/reward/query", call -> {
            long uid = call.uid();
            Box box = boxes.get(call.requireLong("roomId"));
            if (box == null || box.occurId != call.requireLong("occurId")) {
                throw new ApiError(400, "this lucky box is over");
            }
            int pos = (int) call.requireLong("pos");
            if (box.drawnBy.containsValue(uid)) {
                throw new ApiError(400, "already claimed");
            }
            if (pos < 0 || pos >= box.slots.size() || box.drawnBy.containsKey(pos)) {
                throw new ApiError(400, "this slot is taken");
            }
            box.drawnBy.put(pos, uid);
            JsonObject slot = box.slots.get(pos);
            call.state.credit(uid, slot.get("num").getAsLong());
            return Json.obj("occurId", box.occurId, "roomId", box.roomId, "uid", box.uid, "pos", pos, "rewardType", 0,
                    "rewardName", slot.get("rewardName").getAsString(), "num", slot.get("num").getAsLong(),
                    "drawUid", uid, "nick", call.state.user(uid).nick);
        });
    }

    /** A lucky box is opened in the room by the user (it replaces the room's last one). */
    public long boxOpened(long roomId, long uid) {
        synchronized (state) {
            Box box = new Box();
            box.occurId = nextId++;
            box.roomId = roomId;
            box.uid = uid;
            for (JsonElement e : state.config.getAsJsonObject("luckyBox").getAsJsonArray("slots")) {
                box.slots.add(e.getAsJsonObject());
            }
            java.util.Collections.shuffle(box.slots);
            boxes.put(roomId, box);
            return box.occurId;
        }
    }
}
