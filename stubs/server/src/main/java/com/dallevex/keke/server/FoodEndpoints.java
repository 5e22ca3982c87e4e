package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.IntSupplier;

/**
 * The food game: rounds on a clock from the first call, each taking bets on the foods (waitBet
 * seconds), settling (settle) and showing the result (showWin), lengths from the seed's config
 * "food". When betting closes one food is drawn and the bets on it are paid their stake times the
 * food's times; the client fetches the result with the info.
 */
public final class FoodEndpoints extends RoundGame<FoodEndpoints.Round> {
    private static final String[] PHASES = {"waitBet", "settle", "showWin"};

    /** The draw: an index into the foods. */
    public IntSupplier draw;

    static final class Round extends RoundGame.Round {
        int foodId;
    }

    /** The foods drawn, newest first. */
    private final List<Integer> results = new ArrayList<>();

    FoodEndpoints() {
        super("food", PHASES, Round::new);
        Random random = new Random();
        draw = () -> random.nextInt(8);
    }

    @Override
    public void register(LocalServer server) {
        server.route("/activity/food/info", call -> info(call, call.uid()));
        server.route("/activity/food/bet", call -> {
            JsonObject c = config(call.state);
            return takeBet(call, c, "foodId", foodId -> food(c, foodId) != null);
        });
        server.route("/activity/food/record", call -> records(call, "pageSize"));
        server.route("/activity/food/rank", this::rank);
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

    /** Draws and pays when betting ends. */
    @Override
    void enter(LocalServer server, Round r) {
        if (r.state == 2) {
            settle(server.state, config(server.state), r);
        }
    }

    /** Draws the food, pays the bets on it at its times and writes each bettor's record. */
    private void settle(State state, JsonObject c, Round r) {
        JsonArray foods = c.getAsJsonArray("foodConfigList");
        JsonObject food = foods.get(draw.getAsInt() % foods.size()).getAsJsonObject();
        r.foodId = food.get("foodId").getAsInt();
        results.add(0, r.foodId);
        for (Map.Entry<Long, Map<Integer, Long>> e : r.bets.entrySet()) {
            long uid = e.getKey();
            long amount = e.getValue().getOrDefault(r.foodId, 0L) * food.get("times").getAsLong();
            pay(state, r, uid, amount, Json.obj("foodId", r.foodId,
                    "amount", amount, "win", amount > 0, "round", r.number, "gameTime", r.start / 1000,
                    "foodList", betList(e.getValue(), "foodId")));
        }
    }

    private JsonObject info(Call call, long uid) {
        Round r = advance(call.server);
        JsonObject c = config(call.state);
        long now = clock.getAsLong();
        Map<Integer, Long> mine = r.bets.getOrDefault(uid, Map.of());
        JsonObject info = Json.obj("round", r.number, "gameTime", r.start / 1000, "serverTime", now / 1000,
                "stage", r.state != 1 ? 2 : 1, "balance", call.state.user(uid).gold, "ticketBalance", 0, "showTicket", false,
                "open", open(c), "income", won.getOrDefault(uid, 0L), "startHour", c.get("startHour"),
                "endHour", c.get("endHour"), "icon", "", "url", "", "foodList", betList(mine, "foodId"),
                "foodConfigList", c.get("foodConfigList"), "betGoldList", c.get("betGoldList"),
                "resultList", results.subList(0, Math.min(results.size(), 10)),
                "countDownConfig", Json.obj("waitBet", c.get("waitBet"), "settle", c.get("settle"), "showWin", c.get("showWin")));
        if (r.state != 1) {
            info.add("result", Json.obj("join", !mine.isEmpty(), "foodId", r.foodId,
                    "amount", r.paid.getOrDefault(uid, 0L), "rankList", roundRank(call.state, r)));
        }
        return info;
    }
}
