package com.dallevex.keke.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The wallet: the balance, and the room's gold packages bought with it; the rewards for what a
 * user recharged in the period (a package item's amount reached), each claimed once. Recharges are
 * not credited: paying needs the store's verification, which the server can't do, so orders stay
 * unpaid.
 */
final class WalletEndpoints implements LocalServer.Endpoints {
    /** Packages each user has bought: uid -> configId -> count. */
    private final Map<Long, Map<Long, Integer>> bought = new HashMap<>();
    /** Recharge rewards each user has claimed: uid -> configIds. */
    private final Map<Long, Set<Long>> drawn = new HashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/wallet/recharge/propertyInfo/v2", call -> {
            State.User u = call.user();
            return Json.obj("mcoin", u.gold, "mmId", u.mmId, "nickname", u.nick, "avatar", u.avatar,
                    "rechargeProducts", call.state.config.get("rechargeProducts"));
        });
        server.route("/wallet/pay/order/v2", call -> {
            call.uid();
            return Json.obj("appOrderId", "order-" + System.nanoTime(), "status", 0, "statusCode", "UNPAID");
        });
        server.route("/wallet/pay/acquire", call -> {
            call.uid();
            return Json.obj("appOrderId", call.getString("appOrderId", ""), "status", 0, "statusCode", "UNPAID");
        });
        server.route("/room/golden/package", call -> packages(call, call.uid()));
        server.route("/room/golden/purchase", call -> {
            long uid = call.uid();
            long configId = call.requireLong("configId");
            JsonObject item = item(call.state, configId);
            Map<Long, Integer> mine = bought.computeIfAbsent(uid, k -> new HashMap<>());
            int count = mine.getOrDefault(configId, 0);
            if (count >= item.get("limitQuantity").getAsInt()) {
                throw new ApiError(400, "limit reached");
            }
            call.state.debit(uid, item.get("buyAmount").getAsLong());
            mine.put(configId, count + 1);
            return Json.obj("roomId", 0, "disabled", 0);
        });
        server.route("/room/golden/draw", call -> {
            State.User user = call.user();
            long configId = call.requireLong("configId");
            JsonObject item = item(call.state, configId);
            if (user.recharged < item.get("amount").getAsLong()) {
                throw new ApiError(400, "recharge amount not reached");
            }
            if (!drawn.computeIfAbsent(user.uid, k -> new HashSet<>()).add(configId)) {
                throw new ApiError(400, "already claimed");
            }
            return "";
        });
    }

    /** The package item with that id, from every config's list. */
    private static JsonObject item(State state, long configId) {
        for (var c : state.config.getAsJsonObject("goldenPackage").getAsJsonObject("configs").entrySet()) {
            for (JsonElement e : c.getValue().getAsJsonObject().getAsJsonArray("list")) {
                if (e.getAsJsonObject().get("configId").getAsLong() == configId) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new ApiError(400, "no such package: " + configId);
    }

    /** room GoldenPackage, with the caller's bought counts. */
    private JsonObject packages(Call call, long uid) {
        JsonObject pack = call.state.config.getAsJsonObject("goldenPackage").deepCopy();
        Map<Long, Integer> mine = bought.getOrDefault(uid, Map.of());
        Set<Long> claimed = drawn.getOrDefault(uid, Set.of());
        long recharged = call.state.user(uid).recharged;
        for (var c : pack.getAsJsonObject("configs").entrySet()) {
            for (JsonElement e : c.getValue().getAsJsonObject().getAsJsonArray("list")) {
                JsonObject item = e.getAsJsonObject();
                int count = mine.getOrDefault(item.get("configId").getAsLong(), 0);
                item.addProperty("boughtQuantity", count);
                item.addProperty("canBuy", count < item.get("limitQuantity").getAsInt());
                long configId = item.get("configId").getAsLong();
                item.addProperty("alreadyAmount", recharged);
                item.addProperty("hasDraw", claimed.contains(configId));
                item.addProperty("canDraw", !claimed.contains(configId) && recharged >= item.get("amount").getAsLong());
            }
        }
        return pack;
    }
}
