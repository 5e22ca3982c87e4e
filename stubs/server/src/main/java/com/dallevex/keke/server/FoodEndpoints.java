package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

/**
 * The food game: rounds on a clock from the first call, each taking bets on the foods (waitBet
 * seconds), settling (settle) and showing the result (showWin), lengths from the seed's config
 * "food". When betting closes one food is drawn and the bets on it are paid their stake times the
 * food's times; the client fetches the result with the info.
 */
public final class FoodEndpoints implements LocalServer.Endpoints {
    /** The draw: an index into the foods. */
    public IntSupplier draw;
    /** The server's clock in milliseconds (a test may move it on). */
    public LongSupplier clock = System::currentTimeMillis;

    private static final class Round {
        int number;
        long start;
        boolean drawn;
        int foodId;
        /** uid -> foodId -> amount. */
        final Map<Long, Map<Integer, Long>> bets = new LinkedHashMap<>();
        /** uid -> paid out. */
        final Map<Long, Long> paid = new LinkedHashMap<>();
    }

    private Round round;
    /** The foods drawn, newest first. */
    private final List<Integer> results = new ArrayList<>();
    /** Each user's rounds, newest first. */
    private final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();
    /** Each user's total won. */
    private final Map<Long, Long> won = new LinkedHashMap<>();

    FoodEndpoints() {
        Random random = new Random();
        draw = () -> random.nextInt(8);
    }

    @Override
    public void register(LocalServer server) {
        server.route("/activity/food/info", call -> info(call, call.uid()));
        server.route("/activity/food/bet", call -> {
            long uid = call.uid();
            Round r = advance(call.state);
            JsonObject c = config(call.state);
            int foodId = (int) call.requireLong("foodId");
            long coin = call.requireLong("coin");
            if (!open(c)) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "the game is closed now");
            }
            if (r.drawn) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "betting is closed");
            }
            if (food(c, foodId) == null || !c.getAsJsonArray("betGoldList").contains(Json.GSON.toJsonTree(coin))) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "no such bet");
            }
            long balance = call.state.debit(uid, coin);
            r.bets.computeIfAbsent(uid, k -> new LinkedHashMap<>()).merge(foodId, coin, Long::sum);
            return Json.obj("balance", balance, "ticketBalance", 0);
        });
        server.route("/activity/food/record", call -> {
            long uid = call.uid();
            advance(call.state);
            List<JsonObject> mine = records.getOrDefault(uid, List.of());
            int size = Math.max(call.getInt("pageSize", 20), 1);
            int from = Math.max(call.getInt("page", 1) - 1, 0) * size;
            return mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()));
        });
        server.route("/activity/food/rank", call -> {
            call.uid();
            advance(call.state);
            List<JsonObject> list = new ArrayList<>();
            won.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> {
                State.User u = call.state.user(e.getKey());
                list.add(Json.obj("uid", u.uid, "nickname", u.nick, "headPortrait", u.avatar, "gender", u.gender,
                        "amount", e.getValue()));
            });
            return list;
        });
    }

    private static JsonObject config(State state) {
        return state.config.getAsJsonObject("food");
    }

    private static JsonObject food(JsonObject c, int foodId) {
        for (JsonElement e : c.getAsJsonArray("foodConfigList")) {
            if (e.getAsJsonObject().get("foodId").getAsInt() == foodId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean open(JsonObject c) {
        int hour = LocalTime.now().getHour();
        return hour >= c.get("startHour").getAsInt() && hour < c.get("endHour").getAsInt();
    }

    private static long seconds(JsonObject c, String name) {
        return c.get(name).getAsLong() * 1000;
    }

    /** Moves the clock's round on to now: draws and pays when betting ends, starts the next when the result has shown. */
    private Round advance(State state) {
        JsonObject c = config(state);
        long now = clock.getAsLong();
        long length = seconds(c, "waitBet") + seconds(c, "settle") + seconds(c, "showWin");
        if (round == null) {
            round = new Round();
            round.number = 1;
            round.start = now;
        }
        while (true) {
            if (!round.drawn && now >= round.start + seconds(c, "waitBet")) {
                settle(state, c, round);
            }
            if (now < round.start + length) {
                return round;
            }
            Round next = new Round();
            next.number = round.number + 1;
            next.start = round.start + length;
            round = next;
        }
    }

    /** Draws the food, pays the bets on it at its times and writes each bettor's record. */
    private void settle(State state, JsonObject c, Round r) {
        JsonArray foods = c.getAsJsonArray("foodConfigList");
        JsonObject food = foods.get(draw.getAsInt() % foods.size()).getAsJsonObject();
        r.drawn = true;
        r.foodId = food.get("foodId").getAsInt();
        results.add(0, r.foodId);
        for (Map.Entry<Long, Map<Integer, Long>> e : r.bets.entrySet()) {
            long uid = e.getKey();
            long amount = e.getValue().getOrDefault(r.foodId, 0L) * food.get("times").getAsLong();
            r.paid.put(uid, amount);
            if (amount > 0) {
                state.credit(uid, amount);
                won.merge(uid, amount, Long::sum);
            }
            records.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, Json.obj("foodId", r.foodId,
                    "amount", amount, "win", amount > 0, "round", r.number, "gameTime", r.start / 1000,
                    "foodList", betList(e.getValue())));
        }
    }

    private static JsonArray betList(Map<Integer, Long> bets) {
        JsonArray list = new JsonArray();
        bets.forEach((foodId, amount) -> list.add(Json.obj("foodId", foodId, "amount", amount)));
        return list;
    }

    private JsonObject info(Call call, long uid) {
        Round r = advance(call.state);
        JsonObject c = config(call.state);
        long now = clock.getAsLong();
        Map<Integer, Long> mine = r.bets.getOrDefault(uid, Map.of());
        JsonObject info = Json.obj("round", r.number, "gameTime", r.start / 1000, "serverTime", now / 1000,
                "stage", r.drawn ? 2 : 1, "balance", call.state.user(uid).gold, "ticketBalance", 0, "showTicket", false,
                "open", open(c), "income", won.getOrDefault(uid, 0L), "startHour", c.get("startHour"),
                "endHour", c.get("endHour"), "icon", "", "url", "", "foodList", betList(mine),
                "foodConfigList", c.get("foodConfigList"), "betGoldList", c.get("betGoldList"),
                "resultList", results.subList(0, Math.min(results.size(), 10)),
                "countDownConfig", Json.obj("waitBet", c.get("waitBet"), "settle", c.get("settle"), "showWin", c.get("showWin")));
        if (r.drawn) {
            List<JsonObject> rank = new ArrayList<>();
            r.paid.entrySet().stream().filter(e -> e.getValue() > 0).sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                    .forEach(e -> {
                        State.User u = call.state.user(e.getKey());
                        rank.add(Json.obj("nickname", u.nick, "headPortrait", u.avatar, "amount", e.getValue()));
                    });
            info.add("result", Json.obj("join", !mine.isEmpty(), "foodId", r.foodId,
                    "amount", r.paid.getOrDefault(uid, 0L), "rankList", rank));
        }
        return info;
    }
}
