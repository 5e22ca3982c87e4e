package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The wallet: the balance, recharge orders, the records, and the room's gold packages bought with
 * it. An order is confirmed only with the store's purchase of that product (its purchase data
 * naming the order and the product, purchased); it is credited once, from the product's own
 * amount. The store's signature can't be checked here. Without a purchase it stays unpaid. The
 * rewards for what a user recharged in the period (a package item's amount reached), each claimed once.
 */
final class WalletEndpoints implements LocalServer.Endpoints {
    /** Packages each user has bought: uid -> configId -> count. */
    private final Map<Long, Map<Long, Integer>> bought = new HashMap<>();
    /** Confirmed store orders: order id -> uid. */
    private final Map<String, Long> confirmed = new HashMap<>();
    /** Recharge rewards each user has claimed: uid -> configIds. */
    private final Map<Long, Set<Long>> drawn = new HashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/wallet/recharge/propertyInfo/v2", call -> {
            State.User u = call.user();
            return Json.obj("mcoin", u.gold, "mmId", u.mmId, "nickname", u.nick, "avatar", u.avatar,
                    "rechargeProducts", call.state.config.get("rechargeProducts"), "extraUrls", extraUrls(call));
        });
        server.route("/wallet/pay/order/v2", call -> order(call, call.uid()));
        server.route("/wallet/broadcast/getList", call -> {
            call.uid();
            synchronized (call.state) {
                return new ArrayList<>(call.state.broadcasts);
            }
        });
        server.route("/wallet/pay/acquire", call -> {
            call.uid();
            String status = confirmed.containsKey(call.getString("appOrderId", "")) ? "CODE_SUCCESS" : "UNPAID";
            return Json.obj("appOrderId", call.getString("appOrderId", ""), "status", 0, "statusCode", status);
        });
        server.route("/wallet/wallet/detail", call -> {
            long uid = call.uid();
            String type = call.getString("type", "all");
            int page = Math.max(1, call.getInt("page", 1));
            int size = call.getInt("size", 20);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject r : call.state.walletRecords.getOrDefault(uid, List.of())) {
                if ("all".equals(type) || type.equals(r.get("type").getAsString())) {
                    mine.add(0, r);
                }
            }
            JsonArray list = new JsonArray();
            mine.stream().skip((long) (page - 1) * size).limit(size).forEach(list::add);
            return Json.obj("walletDetailList", list);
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

    /** The wallet's links (config.walletExtraUrls), each page's path made this server's URL. */
    private static JsonArray extraUrls(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : call.state.config.getAsJsonArray("walletExtraUrls")) {
            JsonObject link = e.getAsJsonObject().deepCopy();
            link.addProperty("url", call.server.url(link.get("url").getAsString()));
            out.add(link);
        }
        return out;
    }

    /** Confirms a store purchase of a recharge product or the month card, once per store order. */
    private synchronized JsonObject order(Call call, long uid) {
        JsonObject order = call.get("order").getAsJsonObject();
        String orderId = order.get("orderId").getAsString();
        JsonElement info = call.get("prodInfo");
        JsonElement data = info == null ? null : info.getAsJsonObject().get("purchaseData");
        JsonObject product = product(call.state, order.get("prodId").getAsLong());
        if (!confirmed.containsKey(orderId)) {
            if (data == null || data.isJsonNull() || product == null || !purchased(
                    JsonParser.parseString(data.getAsString()).getAsJsonObject(), orderId, product)) {
                return Json.obj("appOrderId", orderId, "status", 0, "statusCode", "UNPAID");
            }
            confirmed.put(orderId, uid);
            if (product.has("mcoin")) {
                call.state.credit(uid, product.get("mcoin").getAsLong(), product.get("productName").getAsString(), "recharge");
            } else {
                call.state.monthCards.add(uid);
            }
        }
        return Json.obj("appOrderId", orderId, "status", 1, "statusCode", "CODE_SUCCESS");
    }

    /** The store's purchase data names this order and the product, and it is purchased (state 0). */
    private static boolean purchased(JsonObject purchase, String orderId, JsonObject product) {
        String sku = product.get("storeProductId").getAsString();
        boolean names = purchase.has("productId") && sku.equals(purchase.get("productId").getAsString())
                || purchase.has("productIds") && purchase.getAsJsonArray("productIds").contains(new JsonPrimitive(sku));
        return names && orderId.equals(purchase.get("orderId").getAsString())
                && purchase.has("purchaseState") && purchase.get("purchaseState").getAsInt() == 0;
    }

    /** A recharge product or the month card, by the server's product id. */
    private static JsonObject product(State state, long prodId) {
        List<JsonElement> all = new ArrayList<>();
        state.config.getAsJsonArray("rechargeProducts").forEach(all::add);
        state.config.getAsJsonObject("monthCard").getAsJsonArray("productList").forEach(all::add);
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("productId").getAsLong() == prodId) {
                return e.getAsJsonObject();
            }
        }
        return null;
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
