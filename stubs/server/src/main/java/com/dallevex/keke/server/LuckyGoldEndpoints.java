package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Lucky gold (the room's red packages): a user in a room sends an amount of gold (one of config
 * "luckyGold" of the seed) for a number of people; the room is told by push 130001. Until it
 * expires, each user grabs it once and gets a random share, until all shares are gone.
 */
public final class LuckyGoldEndpoints implements LocalServer.Endpoints {
    static final int STATUS_GET = 1;
    static final int STATUS_GOT = 2;
    static final int STATUS_EMPTY = 3;

    private static final class Pack {
        long packId;
        long roomId;
        long sender;
        long amount;
        long left;
        int quantity;
        String remark;
        long expiresAt;
        /** Who grabbed how much, in order. */
        final Map<Long, Long> draws = new LinkedHashMap<>();
    }

    private final Map<Long, Pack> packs = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextId = 1;

    @Override
    public void register(LocalServer server) {
        server.route("/activity/luckyGold/config", call -> {
            call.uid();
            JsonObject c = call.state.config.getAsJsonObject("luckyGold");
            return Json.obj("amountList", c.get("amountList"), "quantityList", c.get("quantityList"));
        });
        server.route("/activity/luckyGold/send", this::send);
        server.route("/activity/luckyGold/list", call -> {
            long uid = call.uid();
            long roomId = call.requireLong("roomId");
            JsonArray list = new JsonArray();
            for (Pack p : packs.values()) {
                if (p.roomId == roomId && leaveSecond(p) > 0) {
                    State.User sender = call.state.user(p.sender);
                    list.add(Json.obj("packId", p.packId, "uid", p.sender, "nick", sender.nick, "avatar", sender.avatar,
                            "leaveSecond", leaveSecond(p), "roomId", p.roomId, "status", status(p, uid)));
                }
            }
            return list;
        });
        server.route("/activity/luckyGold/draw", this::draw);
    }

    private Object send(Call call) {
        long uid = call.uid();
        long roomId = call.requireLong("roomId");
        long amount = call.requireLong("amount");
        int quantity = (int) call.requireLong("quantity");
        if (!call.state.room(roomId).members().contains(uid)) {
            throw new ApiError(ApiError.NOT_IN_ROOM, "not in the room");
        }
        JsonObject c = call.state.config.getAsJsonObject("luckyGold");
        if (!contains(c.getAsJsonArray("amountList"), amount) || !contains(c.getAsJsonArray("quantityList"), quantity)) {
            throw new ApiError(400, "no such amount or number of people");
        }
        call.state.debit(uid, amount);
        Pack p = new Pack();
        p.packId = nextId++;
        p.roomId = roomId;
        p.sender = uid;
        p.amount = amount;
        p.left = amount;
        p.quantity = quantity;
        p.remark = call.getString("remark", "");
        p.expiresAt = System.currentTimeMillis() + c.get("seconds").getAsLong() * 1000;
        packs.put(p.packId, p);
        call.server.push.toRoom(roomId, NotifyIds.RED_PACKAGE_NUMBER, Json.obj("luckyGoldInfo", Json.obj("roomId", roomId)));
        return null;
    }

    /** A grab: a share the first time (while any is left), the user's own share after that. */
    private Object draw(Call call) {
        long uid = call.uid();
        Pack p = packs.get(call.requireLong("packId"));
        if (p == null || p.roomId != call.requireLong("roomId")) {
            throw new ApiError(404, "no such lucky gold");
        }
        if (!p.draws.containsKey(uid) && p.draws.size() < p.quantity) {
            if (leaveSecond(p) <= 0) {
                throw new ApiError(400, "this lucky gold has expired");
            }
            int count = p.quantity - p.draws.size();
            long share = p.left;
            if (count > 1) {
                // at least 1 each, at most about twice the average, and 1 left for each of the rest
                long cap = Math.min(p.left - (count - 1), Math.max(1, 2 * p.left / count - 1));
                share = 1 + (long) (random.nextDouble() * cap);
            }
            p.left -= share;
            p.draws.put(uid, share);
            call.state.credit(uid, share, "Lucky gold", "gold");
        }
        State.User sender = call.state.user(p.sender);
        JsonArray details = new JsonArray();
        p.draws.forEach((drawer, share) -> details.add(Json.obj("nick", call.state.user(drawer).nick,
                "avatar", call.state.user(drawer).avatar, "drawAmount", share)));
        return Json.obj("drawDetailList", details, "drawAmount", p.draws.getOrDefault(uid, 0L),
                "avatar", sender.avatar, "nick", sender.nick, "drawNum", p.draws.size(), "luckyGoldNum", p.quantity,
                "remark", p.remark, "status", status(p, uid));
    }

    private static int status(Pack p, long uid) {
        return p.draws.containsKey(uid) ? STATUS_GOT : p.draws.size() >= p.quantity ? STATUS_EMPTY : STATUS_GET;
    }

    private static long leaveSecond(Pack p) {
        return Math.max(0, (p.expiresAt - System.currentTimeMillis()) / 1000);
    }

    private static boolean contains(JsonArray values, long value) {
        for (JsonElement e : values) {
            if (e.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }
}
