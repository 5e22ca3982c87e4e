package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The gold draw: each draw takes its price in gold and picks a slot of the configured pool by its
 * weight; a gold prize is paid into the wallet, a card (types 15-18) is kept for the jackpot. Draws
 * fill the lucky bar; a full bar starts lucky mode, in which every prize is won twice. A rare prize
 * is told to the drawer's room (broadcast 18) and kept for the broadcast page. Part of each price feeds the jackpot, which is shared
 * by the tickets at the round's end; four different cards combine into one ticket.
 */
final class GoldDrawEndpoints implements LocalServer.Endpoints {
    static final int BROADCAST_GOLD_DRAW = 18;

    static final class Player {
        int score;
        long luckyUntil;
        long spent;
        int tickets;
        final Map<Integer, Integer> cards = new HashMap<>();
        final List<JsonObject> records = new ArrayList<>();
        final List<JsonObject> shares = new ArrayList<>();
    }

    private final Map<Long, Player> players = new HashMap<>();
    private final LinkedList<JsonObject> notices = new LinkedList<>();
    private long jackpot;
    private long roundEnd;
    private final Random random = new Random();

    @Override
    public void register(LocalServer server) {
        server.route("/activity/goldDraw/info", call -> info(call, call.uid()));
        server.route("/activity/goldDraw/start", call -> draw(call, call.uid(), call.getInt("times", 0)));
        server.route("/activity/goldDraw/record", call -> player(call.uid()).records);
        server.route("/activity/goldDraw/rule", call -> cfg(call).get("rules"));
        server.route("/activity/goldDraw/rank", call -> rank(call, call.uid()));
        server.route("/activity/goldDraw/fire", call -> fire(call, call.uid()));
        server.route("/activity/goldDraw/score", call -> score(call, call.uid()));
        server.route("/activity/goldDraw/jackpot", call -> jackpot(call, call.uid()));
        server.route("/activity/goldDraw/jackpot/record", call -> {
            long uid = call.uid();
            settle(call);
            return player(uid).shares;
        });
        server.route("/activity/goldDraw/jackpot/combine", call -> {
            long uid = call.uid();
            Player p = player(uid);
            for (int type = 15; type <= 18; type++) {
                if (p.cards.getOrDefault(type, 0) < 1) {
                    throw new ApiError(400, "four different cards are needed");
                }
            }
            for (int type = 15; type <= 18; type++) {
                p.cards.merge(type, -1, Integer::sum);
            }
            p.tickets++;
            return jackpot(call, uid);
        });
    }

    private static JsonObject cfg(Call call) {
        return call.state.config.getAsJsonObject("goldDraw");
    }

    private Player player(long uid) {
        return players.computeIfAbsent(uid, k -> new Player());
    }

    private JsonObject info(Call call, long uid) {
        JsonObject c = cfg(call);
        Player p = player(uid);
        long left = p.luckyUntil - System.currentTimeMillis();
        JsonObject info = Json.obj("lotteryPrice", c.get("lotteryPrice"), "lotteryTimes", c.get("lotteryTimes"),
                "maxLotteryScore", c.get("maxLotteryScore"), "animateSeconds", c.get("animateSeconds"),
                "enabledTicket", false, "ticketPrice", 0, "ticketBalance", p.tickets,
                "lotteryScore", p.score, "luckyMode", left > 0,
                "luckySeconds", left > 0 ? (int) (left / 1000) : c.get("luckySeconds").getAsInt(),
                "goldBalance", call.state.user(uid).gold, "luckyNotice", notices);
        info.add("rewards", c.get("pool"));
        return info;
    }

    private JsonObject draw(Call call, long uid, int times) {
        JsonObject c = cfg(call);
        boolean allowed = false;
        for (JsonElement t : c.getAsJsonArray("lotteryTimes")) {
            allowed |= t.getAsInt() == times;
        }
        if (!allowed) {
            throw new ApiError(400, "no such draw: " + times);
        }
        long cost = (long) times * c.get("lotteryPrice").getAsInt();
        call.state.debit(uid, cost);
        Player p = player(uid);
        p.spent += cost;
        jackpot += cost * c.get("jackpotPercent").getAsInt() / 100;
        boolean lucky = p.luckyUntil > System.currentTimeMillis();
        JsonArray rewards = new JsonArray();
        JsonArray luckyRewards = new JsonArray();
        for (int i = 0; i < times; i++) {
            JsonObject item = Pools.pick(random, c.getAsJsonArray("pool"));
            win(call, uid, p, item, rewards);
            if (lucky) {
                win(call, uid, p, item, luckyRewards);
            }
        }
        if (!lucky) {
            p.score += times;
            if (p.score >= c.get("maxLotteryScore").getAsInt()) {
                p.score = 0;
                p.luckyUntil = System.currentTimeMillis() + c.get("luckySeconds").getAsLong() * 1000;
            }
        }
        JsonObject info = info(call, uid);
        info.add("rewards", rewards);
        info.add("luckyRewards", luckyRewards);
        return info;
    }

    /** Pays one prize: gold (type 0) into the wallet, a card into the jackpot hand; records it. */
    private void win(Call call, long uid, Player p, JsonObject item, JsonArray into) {
        JsonObject reward = item.getAsJsonObject("reward");
        int type = reward.get("rewardType").getAsInt();
        if (type == 0) {
            call.state.credit(uid, (long) reward.get("amount").getAsInt() * reward.get("num").getAsInt());
        } else if (type >= 15 && type <= 18) {
            p.cards.merge(type, reward.get("num").getAsInt(), Integer::sum);
        }
        into.add(item);
        p.records.add(0, Json.obj("createTime", System.currentTimeMillis() / 1000, "reward", reward));
        if (item.get("rare").getAsBoolean()) {
            notices.addFirst(Json.obj("nickname", call.state.user(uid).nick, "avatar", call.state.user(uid).avatar,
                    "reward", reward));
            while (notices.size() > 10) {
                notices.removeLast();
            }
            call.state.broadcast(uid, BROADCAST_GOLD_DRAW, reward.get("rewardName").getAsString());
            State.Room room = call.state.roomOf(uid);
            if (room != null) {
                call.server.push.toRoom(room.roomId, NotifyIds.BROADCAST,
                        Json.obj("broadcastType", BROADCAST_GOLD_DRAW, "content", reward.get("rewardName").getAsString()));
            }
        }
    }

    /** The spenders, most first; the caller's own row (rank 0 when not ranked) apart. */
    private JsonObject rank(Call call, long uid) {
        List<Map.Entry<Long, Player>> list = new ArrayList<>();
        for (Map.Entry<Long, Player> e : players.entrySet()) {
            if (e.getValue().spent > 0) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(b.getValue().spent, a.getValue().spent));
        JsonArray rank = new JsonArray();
        JsonObject mine = null;
        for (int i = 0; i < list.size(); i++) {
            JsonObject row = row(call, list.get(i).getKey(), list.get(i).getValue().spent, i + 1);
            rank.add(row);
            if (list.get(i).getKey() == uid) {
                mine = row;
            }
        }
        return Json.obj("userRank", mine != null ? mine : row(call, uid, 0, 0), "rank", rank);
    }

    private static JsonObject row(Call call, long uid, long amount, int rank) {
        State.User u = call.state.user(uid);
        return Json.obj("uid", uid, "nickname", u.nick, "avatar", u.avatar, "amount", amount, "rank", rank);
    }

    /** The fire value is the gold spent on draws; the rule whose range holds it gives its exchange. */
    private JsonObject fire(Call call, long uid) {
        long fire = player(uid).spent;
        JsonArray rules = cfg(call).getAsJsonArray("fireRules");
        JsonObject match = null;
        for (JsonElement e : rules) {
            JsonObject r = e.getAsJsonObject();
            int max = r.get("maxFire").getAsInt();
            if (fire >= r.get("minFire").getAsInt() && (max == -1 || fire <= max)) {
                match = r;
            }
        }
        return Json.obj("uid", uid, "fireScore", fire, "rule", rules, "matchRule", match,
                "countDownSeconds", Math.max(0, (roundEnd - System.currentTimeMillis()) / 1000));
    }

    /** The score activity: its tiers, each marked received once the user's score reaches it. */
    private JsonObject score(Call call, long uid) {
        JsonObject s = cfg(call).getAsJsonObject("score").deepCopy();
        long spent = player(uid).spent;
        for (String side : new String[] {"supporterConfigs", "receiverConfigs"}) {
            long have = side.startsWith("supporter") ? spent : 0;
            for (JsonElement e : s.getAsJsonArray(side)) {
                e.getAsJsonObject().addProperty("received", have >= e.getAsJsonObject().get("score").getAsLong());
            }
        }
        s.addProperty("uid", uid);
        s.addProperty("supporterScore", spent);
        s.addProperty("receiverScore", 0);
        return s;
    }

    private JsonObject jackpot(Call call, long uid) {
        settle(call);
        Player p = player(uid);
        JsonArray cards = new JsonArray();
        for (int type = 15; type <= 18; type++) {
            cards.add(Json.obj("type", type, "quantity", p.cards.getOrDefault(type, 0)));
        }
        int participants = (int) players.values().stream().filter(x -> x.tickets > 0).count();
        return Json.obj("amount", jackpot, "countDownTime", (roundEnd - System.currentTimeMillis()) / 1000,
                "participant", participants, "ticket", p.tickets, "cards", cards);
    }

    /** At the round's end the jackpot is paid out by tickets held, and a new round starts. */
    private void settle(Call call) {
        long now = System.currentTimeMillis();
        if (now < roundEnd) {
            return;
        }
        if (roundEnd > 0) {
            int all = players.values().stream().mapToInt(x -> x.tickets).sum();
            for (Map.Entry<Long, Player> e : players.entrySet()) {
                Player p = e.getValue();
                if (all > 0 && p.tickets > 0) {
                    long share = jackpot * p.tickets / all;
                    call.state.credit(e.getKey(), share);
                    p.shares.add(0, Json.obj("createTime", now / 1000, "amount", share));
                    p.tickets = 0;
                }
            }
            if (all > 0) {
                jackpot = 0;
            }
        }
        roundEnd = now + cfg(call).get("jackpotRoundSeconds").getAsLong() * 1000;
    }
}
