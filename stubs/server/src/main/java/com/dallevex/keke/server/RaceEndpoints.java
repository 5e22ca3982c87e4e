package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Racing: rounds on a clock from the first call, each taking bets (1), settling (2), the race (3),
 * the photo finish (4) and the result (5), lengths from the seed's config "race". Bets take gold
 * while bets are taken; when they close the winner is drawn (a car's chance goes as one over its
 * odds) with every car's track through the race; when the result shows, bets on the winner are paid
 * at its odds and each bettor's record is written.
 */
final class RaceEndpoints extends RoundGame<RaceEndpoints.Round> {
    static final int WAIT_BET = 1;
    static final int SETTLE = 2;
    static final int RACE = 3;
    static final int SNAPSHOT = 4;
    static final int SHOW_WIN = 5;
    private static final String[] PHASES = {"waitBet", "settle", "race", "snapshot", "showWin"};

    static final class Round extends RoundGame.Round {
        int winner;
        final JsonObject tracks = new JsonObject();
        final JsonArray rankList = new JsonArray();
    }

    private final Random random = new Random();
    /** The winners of the rounds raced, newest first. */
    private final List<Integer> results = new ArrayList<>();

    RaceEndpoints() {
        super("race", PHASES, Round::new);
    }

    @Override
    public void register(LocalServer server) {
        server.route("/activity/race/config", call -> {
            JsonObject c = config(call.state);
            JsonObject cars = new JsonObject();
            for (JsonElement e : c.getAsJsonArray("cars")) {
                JsonObject car = e.getAsJsonObject();
                cars.add(car.get("car").getAsString(), Json.obj("name", car.get("name"), "bigPicture", "",
                        "noPicture", "", "svgaUrl", ""));
            }
            return Json.obj("startHour", c.get("startHour"), "endHour", c.get("endHour"),
                    "offSeasonTips", c.get("offSeasonTips"), "betGoldList", c.get("betGoldList"), "carConfigMap", cars,
                    "focusSecond", c.get("focusSecond"), "focusSvgaUrl", "", "factorList", new JsonArray(),
                    "highLightSecond", c.get("highLightSecond"), "countDownConfig", c.get("countDownConfig"));
        });
        server.route("/activity/race/info", call -> info(call, call.uid()));
        server.route("/activity/race/bet", call -> {
            long uid = call.uid();
            Round r = advance(call.server);
            long amount = call.requireLong("amount");
            int car = call.getInt("car", 0);
            if (r.state != WAIT_BET || !open(call.state)) {
                throw new ApiError(400, "betting is closed");
            }
            if (odds(call.state, car) == 0 || !goldListed(config(call.state), amount)) {
                throw new ApiError(400, "no such bet");
            }
            return bet(call, r, uid, car, amount);
        });
        server.route("/activity/race/record", call -> records(call, "pageSize"));
        server.route("/activity/race/rank", this::rank);
    }

    private static JsonObject config(State state) {
        return state.config.getAsJsonObject("race");
    }

    private static boolean open(State state) {
        return open(config(state));
    }

    private static int odds(State state, int car) {
        for (JsonElement e : config(state).getAsJsonArray("cars")) {
            if (e.getAsJsonObject().get("car").getAsInt() == car) {
                return e.getAsJsonObject().get("odds").getAsInt();
            }
        }
        return 0;
    }

    @Override
    long seconds(State state, int phase) {
        return config(state).getAsJsonObject("countDownConfig").get(phases[phase - 1]).getAsLong();
    }

    /** Draws the race when bets close, pays when the result shows. */
    @Override
    void enter(LocalServer server, Round r) {
        if (r.state == SETTLE) {
            draw(server.state, r);
        } else if (r.state == SHOW_WIN) {
            settle(server.state, r);
        }
    }

    /** Draws the winner and each car's share of the track at the end of every second of the race; the winner ends first. */
    private void draw(State state, Round r) {
        JsonArray cars = config(state).getAsJsonArray("cars");
        double total = 0;
        for (JsonElement e : cars) {
            total += 1.0 / e.getAsJsonObject().get("odds").getAsInt();
        }
        double pick = random.nextDouble() * total;
        for (JsonElement e : cars) {
            r.winner = e.getAsJsonObject().get("car").getAsInt();
            pick -= 1.0 / e.getAsJsonObject().get("odds").getAsInt();
            if (pick < 0) {
                break;
            }
        }
        int stages = (int) Math.max(seconds(state, RACE), 1);
        double start = 28 / 150.0;
        Map<Integer, double[]> percents = new LinkedHashMap<>();
        for (JsonElement e : cars) {
            int car = e.getAsJsonObject().get("car").getAsInt();
            double end = car == r.winner ? 0.92 : 0.6 + random.nextDouble() * 0.28;
            double[] p = new double[stages];
            for (int i = 0; i < stages; i++) {
                double even = start + (end - start) * (i + 1) / stages;
                p[i] = i == stages - 1 ? end : Math.max(i == 0 ? start : p[i - 1], even + (random.nextDouble() - 0.5) * 0.08);
            }
            percents.put(car, p);
        }
        for (int i = 0; i < stages; i++) {
            int stage = i;
            List<Integer> order = new ArrayList<>(percents.keySet());
            order.sort(Comparator.comparingDouble((Integer car) -> -percents.get(car)[stage]));
            for (int car : percents.keySet()) {
                if (!r.tracks.has(String.valueOf(car))) {
                    r.tracks.add(String.valueOf(car), new JsonArray());
                }
                r.tracks.getAsJsonArray(String.valueOf(car)).add(Json.obj("car", car, "rank", order.indexOf(car) + 1,
                        "time", 1, "percent", percents.get(car)[stage]));
            }
        }
    }

    /** Pays the bets on the winner at its odds and writes each bettor's record. */
    private void settle(State state, Round r) {
        long times = odds(state, r.winner);
        results.add(0, r.winner);
        List<JsonObject> winners = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Long>> e : r.bets.entrySet()) {
            long uid = e.getKey();
            long amount = e.getValue().getOrDefault(r.winner, 0L) * times;
            pay(state, r, uid, amount, Json.obj("result", r.winner,
                    "amount", amount, "win", amount > 0, "round", r.number, "gameTime", r.start / 1000,
                    "userBetList", betList(e.getValue(), "car")));
            if (amount > 0) {
                winners.add(rankRow(state.user(uid), amount));
            }
        }
        winners.sort((a, b) -> Long.compare(b.get("amount").getAsLong(), a.get("amount").getAsLong()));
        winners.stream().limit(3).forEach(r.rankList::add);
    }

    private JsonObject info(Call call, long uid) {
        Round r = advance(call.server);
        long now = clock.getAsLong();
        Map<Integer, Long> mine = r.bets.getOrDefault(uid, Map.of());
        JsonArray cars = new JsonArray();
        for (JsonElement e : config(call.state).getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject();
            cars.add(Json.obj("car", car.get("car"), "odds", car.get("odds"), "resultList", new JsonArray(),
                    "scoreInfo", new JsonArray()));
        }
        JsonObject info = Json.obj("round", r.number, "gameTime", r.start / 1000, "state", r.state,
                "countDown", (int) ((r.phaseEnd - now + 999) / 1000), "balance", call.state.user(uid).gold,
                "ticketBalance", 0, "roundCarList", cars, "userBetList", betList(mine, "car"), "open", open(call.state),
                "showTicket", false, "serverTime", now / 1000, "resultList", results.subList(0, Math.min(results.size(), 20)),
                "roundFactor", new JsonArray());
        if (r.state >= RACE) {
            info.add("result", Json.obj("result", r.winner, "join", !mine.isEmpty(), "amount", r.paid.getOrDefault(uid, 0L),
                    "rankList", r.rankList, "stageTrackMap", r.tracks));
        }
        return info;
    }
}
