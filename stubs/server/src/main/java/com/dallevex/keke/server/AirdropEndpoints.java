package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Airdrops: a user buys an airdrop of gifts (config "airdrop" of the seed) into a room; after its
 * wait everyone in the room may draw one gift of it, once each, until it is empty. The room is
 * told by push: the drop (120037 and 110001 with its countdown), each draw (110003), and the end
 * (110001 status 2).
 */
final class AirdropEndpoints implements LocalServer.Endpoints {
    static final int STATUS_ACTIVE = 1;
    static final int STATUS_EMPTY = 2;

    /** One airdrop sent into a room. */
    static final class Drop {
        long recordId;
        long roomId;
        long sender;
        JsonObject config;
        long readyAt;
        long sentAt;
        long emptiedAt;
        /** The gifts not yet drawn, one entry per gift. */
        final List<Integer> left = new ArrayList<>();
        int giftNum;
        /** Who drew which gift, in order: uid -> giftId, and the draw times (seconds). */
        final Map<Long, Integer> draws = new LinkedHashMap<>();
        final Map<Long, Long> drawTimes = new LinkedHashMap<>();
    }

    final Map<Long, Drop> drops = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public void register(LocalServer server) {
        server.route("/room/airdrop/config", call -> {
            call.uid();
            JsonObject c = config(call);
            JsonArray first = new JsonArray();
            for (int type = 1; type <= 2; type++) {
                for (JsonElement e : c.getAsJsonArray("giftAirdropList")) {
                    if (e.getAsJsonObject().get("type").getAsInt() == type) {
                        first.add(e);
                        break;
                    }
                }
            }
            return Json.obj("giftAirdropList", first, "waitLevelList", c.get("waitLevelList"));
        });
        server.route("/room/airdrop/config/change", call -> {
            call.uid();
            int type = (int) call.requireLong("type");
            long lastId = call.getLong("lastId", 0);
            List<JsonObject> ofType = new ArrayList<>();
            for (JsonElement e : config(call).getAsJsonArray("giftAirdropList")) {
                if (e.getAsJsonObject().get("type").getAsInt() == type) {
                    ofType.add(e.getAsJsonObject());
                }
            }
            if (ofType.isEmpty()) {
                throw new ApiError(400, "no airdrop of type " + type);
            }
            for (int i = 0; i < ofType.size(); i++) {
                if (ofType.get(i).get("id").getAsLong() == lastId) {
                    return ofType.get((i + 1) % ofType.size());
                }
            }
            return ofType.get(0);
        });
        server.route("/room/airdrop/send", call -> send(call, call.uid()));
        server.route("/room/airdrop/info", call -> {
            long uid = call.uid();
            Drop d = drop(call.requireLong("recordId"));
            return Json.obj("user", userInfo(call.state, d.sender), "status", status(d),
                    "leaveSecond", leaveSecond(d), "hasDraw", d.draws.containsKey(uid));
        });
        server.route("/room/airdrop/draw", call -> draw(call, call.uid()));
        server.route("/room/airdrop/detail", call -> {
            call.uid();
            Drop d = drop(call.requireLong("recordId"));
            JsonObject summary = Json.obj("name", d.config.get("name").getAsString(),
                    "amount", d.config.get("amount").getAsLong(), "type", d.config.get("type").getAsInt(),
                    "finish", d.left.isEmpty() ? 1 : 0, "giftNum", d.giftNum, "drawGiftNum", d.draws.size(),
                    "useSecond", d.left.isEmpty() ? (d.emptiedAt - d.readyAt) / 1000 : 0);
            JsonArray log = new JsonArray();
            d.draws.forEach((uid, giftId) -> log.add(Json.obj("drawTime", d.drawTimes.get(uid), "giftId", giftId,
                    "user", userInfo(call.state, uid))));
            return Json.obj("giftAirdrop", summary, "user", userInfo(call.state, d.sender), "drawLogList", log);
        });
        server.route("/room/airdrop/getNotify", call -> {
            long uid = call.uid();
            long roomId = call.requireLong("roomId");
            Drop current = null;
            for (Drop d : drops.values()) {
                if (d.roomId == roomId && !d.left.isEmpty()) {
                    current = d;
                }
            }
            if (current != null) {
                call.server.push.toUser(uid, NotifyIds.AIRDROP_ENTER, enterNotify(current, current.draws.containsKey(uid)));
            }
            return null;
        });
    }

    private static JsonObject config(Call call) {
        return call.state.config.getAsJsonObject("airdrop");
    }

    private Object send(Call call, long uid) {
        long configId = call.requireLong("configId");
        long roomId = call.requireLong("roomId");
        State.Room room = call.state.room(roomId);
        if (!room.members().contains(uid)) {
            throw new ApiError(ApiError.NOT_IN_ROOM, "not in the room");
        }
        JsonObject config = null;
        for (JsonElement e : config(call).getAsJsonArray("giftAirdropList")) {
            if (e.getAsJsonObject().get("id").getAsLong() == configId) {
                config = e.getAsJsonObject();
            }
        }
        JsonObject wait = null;
        for (JsonElement e : config(call).getAsJsonArray("waitLevelList")) {
            if (e.getAsJsonObject().get("waitLevel").getAsInt() == call.getInt("waitLevel", 0)) {
                wait = e.getAsJsonObject();
            }
        }
        if (config == null || wait == null) {
            throw new ApiError(400, "no such airdrop or wait level");
        }
        call.state.debit(uid, config.get("amount").getAsLong());
        Drop d = new Drop();
        d.recordId = nextId++;
        d.roomId = roomId;
        d.sender = uid;
        d.config = config;
        d.sentAt = System.currentTimeMillis();
        d.readyAt = d.sentAt + wait.get("seconds").getAsLong() * 1000;
        for (JsonElement e : config.getAsJsonArray("airdropGiftList")) {
            for (int i = 0; i < e.getAsJsonObject().get("num").getAsInt(); i++) {
                d.left.add(e.getAsJsonObject().get("giftId").getAsInt());
            }
        }
        Collections.shuffle(d.left);
        d.giftNum = d.left.size();
        drops.put(d.recordId, d);
        State.User sender = call.state.user(uid);
        call.server.push.toRoom(roomId, NotifyIds.AIRDROP_SEND, Json.obj("roomId", roomId, "recordId", d.recordId,
                "message", sender.nick + " sent " + config.get("name").getAsString(), "userInfo", userInfo(call.state, uid)));
        call.server.push.toRoom(roomId, NotifyIds.AIRDROP_ENTER, enterNotify(d, false));
        return null;
    }

    private Object draw(Call call, long uid) {
        Drop d = drop(call.requireLong("recordId"));
        if (d.draws.containsKey(uid)) {
            throw new ApiError(400, "already claimed");
        }
        if (d.left.isEmpty()) {
            throw new ApiError(400, "the airdrop is empty");
        }
        if (leaveSecond(d) > 0) {
            throw new ApiError(400, "not ready yet");
        }
        if (!call.state.room(d.roomId).members().contains(uid)) {
            throw new ApiError(ApiError.NOT_IN_ROOM, "not in the room");
        }
        int giftId = d.left.remove(d.left.size() - 1);
        d.draws.put(uid, giftId);
        d.drawTimes.put(uid, System.currentTimeMillis() / 1000);
        State.User drawer = call.state.user(uid);
        call.server.push.toRoom(d.roomId, NotifyIds.AIRDROP_RECEIVE, Json.obj("roomId", d.roomId,
                "recordId", d.recordId, "senderUser", userInfo(call.state, d.sender),
                "drawUser", userInfo(call.state, uid), "title", drawer.nick,
                "content", drawer.nick + " got a gift from the airdrop", "giftId", giftId));
        if (d.left.isEmpty()) {
            d.emptiedAt = System.currentTimeMillis();
            call.server.push.toRoom(d.roomId, NotifyIds.AIRDROP_ENTER, enterNotify(d, false));
        }
        return Json.obj("giftId", giftId);
    }

    private Drop drop(long recordId) {
        Drop d = drops.get(recordId);
        if (d == null) {
            throw new ApiError(404, "no such airdrop: " + recordId);
        }
        return d;
    }

    private static int status(Drop d) {
        return d.left.isEmpty() ? STATUS_EMPTY : STATUS_ACTIVE;
    }

    private static long leaveSecond(Drop d) {
        return Math.max(0, (d.readyAt - System.currentTimeMillis() + 999) / 1000);
    }

    private static JsonObject enterNotify(Drop d, boolean hasDraw) {
        return Json.obj("roomId", d.roomId, "recordId", d.recordId, "status", status(d), "hasDraw", hasDraw,
                "leaveSecond", leaveSecond(d));
    }

    static JsonObject userInfo(State state, long uid) {
        State.User u = state.user(uid);
        return Json.obj("userid", u.uid, "nick", u.nick, "avatar", u.avatar, "gender", u.gender, "birthday", u.birthday);
    }
}
