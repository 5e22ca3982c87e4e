package com.dallevex.keke.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Baccarat (baijia): rounds on a clock from the first call, each a betting phase (1), dealing (2)
 * and the result (3), lengths from the seed's config "baijia". Bets take gold while betting; the
 * hands are dealt by the game's rules when betting ends and the winning side's bets are paid
 * (stake times the side's odds) when the result phase starts. Sides: 1 banker, 2 player, 3 draw.
 */
final class BaijiaEndpoints extends RoundGame<BaijiaEndpoints.Round> {
    static final int BETTING = 1;
    static final int DEALING = 2;
    static final int RESULT = 3;
    private static final String[] PHASES = {"betSeconds", "dealSeconds", "resultSeconds"};

    static final class Round extends RoundGame.Round {
        final List<JsonObject> player = new ArrayList<>();
        final List<JsonObject> banker = new ArrayList<>();
        int playerPoint;
        int bankerPoint;
        int result;
    }

    private final Random random = new Random();
    /** The results of the rounds played, newest first. */
    private final List<Integer> results = new ArrayList<>();
    /** The latest wins, newest first. */
    private final List<JsonObject> wins = new ArrayList<>();

    BaijiaEndpoints() {
        super("baijia", PHASES, Round::new);
    }

    @Override
    public void register(LocalServer server) {
        server.route("/activity/baijia/config", call -> {
            JsonObject c = config(call.state);
            return Json.obj("betGoldList", c.get("betGoldList"), "resultConfigList", c.get("resultConfigList"));
        });
        server.route("/activity/baijia/info", call -> info(call, call.uid()));
        server.route("/activity/baijia/bet", call -> {
            long uid = call.uid();
            Round r = advance(call.server);
            long amount = call.requireLong("amount");
            int side = call.getInt("position", 0);
            if (r.state != BETTING) {
                throw new ApiError(400, "betting is closed");
            }
            if (side < 1 || side > 3 || !goldListed(config(call.state), amount)) {
                throw new ApiError(400, "no such bet");
            }
            return bet(call, r, uid, side, amount);
        });
        server.route("/activity/baijia/record", call -> records(call, "size"));
        server.route("/activity/baijia/rank", this::rank);
        server.route("/activity/baijia/danmu", call -> {
            call.uid();
            advance(call.server);
            return wins;
        });
    }

    private static JsonObject config(State state) {
        return state.config.getAsJsonObject("baijia");
    }

    @Override
    JsonObject rankRow(State.User u, long amount) {
        return Json.obj("uid", u.uid, "avatar", u.avatar, "nick", u.nick, "amount", amount, "gender", u.gender);
    }

    /** Deals when betting ends, pays when the result comes. */
    @Override
    void enter(LocalServer server, Round r) {
        if (r.state == DEALING) {
            deal(r);
        } else if (r.state == RESULT) {
            settle(server.state, r);
        }
    }

    private JsonObject card() {
        return Json.obj("number", 1 + random.nextInt(13), "color", random.nextInt(4));
    }

    private static int value(JsonObject card) {
        int n = card.get("number").getAsInt();
        return n >= 10 ? 0 : n;
    }

    private static int points(List<JsonObject> hand) {
        return hand.stream().mapToInt(BaijiaEndpoints::value).sum() % 10;
    }

    /** Two cards each; unless either is a natural (8 or 9), the player draws on 0-5 and the banker by the third-card rule. */
    private void deal(Round r) {
        for (int i = 0; i < 2; i++) {
            r.player.add(card());
            r.banker.add(card());
        }
        int p = points(r.player);
        int b = points(r.banker);
        if (p < 8 && b < 8) {
            if (p <= 5) {
                JsonObject third = card();
                r.player.add(third);
                int v = value(third);
                if (b <= 2 || b == 3 && v != 8 || b == 4 && v >= 2 && v <= 7 || b == 5 && v >= 4 && v <= 7
                        || b == 6 && v >= 6 && v <= 7) {
                    r.banker.add(card());
                }
            } else if (b <= 5) {
                r.banker.add(card());
            }
        }
        r.playerPoint = points(r.player);
        r.bankerPoint = points(r.banker);
        r.result = r.bankerPoint > r.playerPoint ? 1 : r.playerPoint > r.bankerPoint ? 2 : 3;
    }

    /** Pays the winning side's bets at its odds and writes each bettor's record. */
    private void settle(State state, Round r) {
        long times = 0;
        for (JsonElement e : config(state).getAsJsonArray("resultConfigList")) {
            if (e.getAsJsonObject().get("result").getAsInt() == r.result) {
                times = e.getAsJsonObject().get("times").getAsLong();
            }
        }
        results.add(0, r.result);
        for (Map.Entry<Long, Map<Integer, Long>> e : r.bets.entrySet()) {
            long uid = e.getKey();
            long amount = e.getValue().getOrDefault(r.result, 0L) * times;
            pay(state, r, uid, amount, Json.obj("round", r.number,
                    "gameTime", r.start / 1000, "win", amount > 0, "result", r.result,
                    "betResultList", betList(e.getValue(), "result"), "amount", amount));
            if (amount > 0) {
                wins.add(0, rankRow(state.user(uid), amount));
            }
        }
        while (wins.size() > 20) {
            wins.remove(wins.size() - 1);
        }
    }

    private JsonObject info(Call call, long uid) {
        Round r = advance(call.server);
        JsonObject c = config(call.state);
        long now = clock.getAsLong();
        Map<Integer, Long> mine = r.bets.getOrDefault(uid, Map.of());
        JsonObject info = Json.obj("countDown", (int) ((r.phaseEnd - now + 999) / 1000), "icon", "", "url", "",
                "balance", call.state.user(uid).gold, "ticketBalance", 0, "state", r.state, "round", r.number,
                "serverTime", now / 1000, "betResultList", betList(mine, "result"),
                "resultList", results.subList(0, Math.min(results.size(), 20)),
                "startHour", c.get("startHour"), "endHour", c.get("endHour"), "showTicket", false,
                "open", open(c),
                "income", won.getOrDefault(uid, 0L), "gameTime", r.start / 1000);
        if (r.state != BETTING) {
            info.add("result", Json.obj("result", r.result, "amount", r.paid.getOrDefault(uid, 0L),
                    "playerPoint", r.playerPoint, "bankerPoint", r.bankerPoint, "playerList", r.player,
                    "bankerList", r.banker, "join", !mine.isEmpty()));
        }
        return info;
    }
}
