package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The room lottery: a gold draw and a kito draw, each from its configured gift pool by weight. A
 * run takes its price in gold or kito, keeps the gifts won on the user's list and fills the luck
 * bar; a full bar pays the lucky gold and a lucky bag. Users start with the configured kito.
 */
final class LotteryEndpoints implements LocalServer.Endpoints {
    static final class Player {
        long kito;
        long luck;
        long luckyBags;
        final List<JsonObject> won = new ArrayList<>();
    }

    private final Map<Long, Player> players = new HashMap<>();
    private final LinkedList<JsonObject> latest = new LinkedList<>();
    private final Random random = new Random();

    @Override
    public void register(LocalServer server) {
        server.route("/wallet/lottery/gold/info", call -> info(call, call.uid(), "gold"));
        server.route("/wallet/lottery/kito/info", call -> info(call, call.uid(), "kito"));
        server.route("/wallet/lottery/gold/run", call -> run(call, call.uid(), "gold", call.getInt("num", 0)));
        server.route("/wallet/lottery/kito/run", call -> run(call, call.uid(), "kito", call.getInt("num", 0)));
        server.route("/wallet/lottery/myList", call -> player(call, call.uid()).won);
        server.route("/wallet/lottery/latest", call -> {
            call.uid();
            return latest;
        });
        server.route("/wallet/lottery/rank/luckyBags", call -> {
            call.uid();
            List<Map.Entry<Long, Player>> list = new ArrayList<>(players.entrySet());
            list.removeIf(e -> e.getValue().luckyBags == 0);
            list.sort((a, b) -> Long.compare(b.getValue().luckyBags, a.getValue().luckyBags));
            JsonArray rank = new JsonArray();
            for (Map.Entry<Long, Player> e : list) {
                State.User u = call.state.user(e.getKey());
                rank.add(Json.obj("uid", u.uid, "nickname", u.nick, "avatar", u.avatar, "amount", e.getValue().luckyBags));
            }
            return rank;
        });
    }

    private static JsonObject cfg(Call call) {
        return call.state.config.getAsJsonObject("lottery");
    }

    private Player player(Call call, long uid) {
        return players.computeIfAbsent(uid, k -> {
            Player p = new Player();
            p.kito = cfg(call).get("startKito").getAsLong();
            return p;
        });
    }

    private JsonObject info(Call call, long uid, String kind) {
        JsonObject c = cfg(call);
        Player p = player(call, uid);
        JsonObject info = Json.obj("gold", call.state.user(uid).gold, "kitoAmount", p.kito, "price", c.get("goldPrice"),
                "kitoNum", c.get("kitoPrice"), "luck", p.luck, "maxLuck", c.get("maxLuck"), "luckyBag", p.luckyBags,
                "helpText", c.get("helpText"));
        info.add("gifts", c.get(kind + "Pool"));
        return info;
    }

    private JsonObject run(Call call, long uid, String kind, int num) {
        if (num != 1 && num != 10) {
            throw new ApiError(400, "draw 1 or 10");
        }
        JsonObject c = cfg(call);
        Player p = player(call, uid);
        if ("gold".equals(kind)) {
            call.state.debit(uid, num * c.get("goldPrice").getAsLong());
        } else {
            long cost = num * c.get("kitoPrice").getAsLong();
            if (p.kito < cost) {
                throw new ApiError(400, "not enough kito");
            }
            p.kito -= cost;
        }
        JsonArray gifts = new JsonArray();
        State.User u = call.state.user(uid);
        for (int i = 0; i < num; i++) {
            JsonObject gift = Pools.pick(random, c.getAsJsonArray(kind + "Pool")).deepCopy();
            gift.remove("weight");
            gift.addProperty("num", 1);
            gifts.add(gift);
            JsonObject won = gift.deepCopy();
            won.addProperty("uid", uid);
            won.addProperty("nickname", u.nick);
            won.addProperty("avatar", u.avatar);
            won.addProperty("createTime", System.currentTimeMillis() / 1000);
            p.won.add(0, won);
            latest.addFirst(won);
        }
        while (latest.size() > 20) {
            latest.removeLast();
        }
        long luckyCoin = 0;
        p.luck += num;
        if (p.luck >= c.get("maxLuck").getAsLong()) {
            p.luck = 0;
            p.luckyBags++;
            luckyCoin = c.get("luckyCoins").getAsLong();
            call.state.credit(uid, luckyCoin);
        }
        return Json.obj("gifts", gifts, "gold", u.gold, "kitoAmount", p.kito, "luck", p.luck,
                "maxLuck", c.get("maxLuck"), "luckyCoin", luckyCoin, "luckyBag", p.luckyBags);
    }
}
