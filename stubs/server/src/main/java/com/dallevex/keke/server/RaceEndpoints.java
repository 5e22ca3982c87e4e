package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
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
final class RaceEndpoints implements LocalServer.Endpoints {
    static final int WAIT_BET = 1;
    static final int SETTLE = 2;
    static final int RACE = 3;
    static final int SNAPSHOT = 4;
    static final int SHOW_WIN = 5;
    private static final String[] PHASES = {"waitBet", "settle", "race", "snapshot", "showWin"};

    private static final class Round {
        int number;
        int state;
        long start;
        long phaseEnd;
        int winner;
        /** uid -> car -> amount. */
        final Map<Long, Map<Integer, Long>> bets = new LinkedHashMap<>();
        final JsonObject tracks = new JsonObject();
        /** uid -> paid out. */
        final Map<Long, Long> paid = new LinkedHashMap<>();
        final JsonArray rankList = new JsonArray();
    }

    private final Random random = new Random();
    private Round round;
    /** The winners of the rounds raced, newest first. */
    private final List<Integer> results = new ArrayList<>();
    /** Each user's rounds, newest first. */
    private final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();
    /** Each user's total won. */
    private final Map<Long, Long> won = new LinkedHashMap<>();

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
            Round r = advance(call.state);
            long amount = call.requireLong("amount");
            int car = call.getInt("car", 0);
            if (r.state != WAIT_BET || !open(call.state)) {
                throw new ApiError(400, "betting is closed");
            }
            if (odds(call.state, car) == 0 || !config(call.state).getAsJsonArray("betGoldList").contains(Json.GSON.toJsonTree(amount))) {
                throw new ApiError(400, "no such bet");
            }
            long balance = call.state.debit(uid, amount);
            r.bets.computeIfAbsent(uid, k -> new LinkedHashMap<>()).merge(car, amount, Long::sum);
            return Json.obj("balance", balance, "ticketBalance", 0);
        });
        server.route("/activity/race/record", call -> {
            long uid = call.uid();
            advance(call.state);
            List<JsonObject> mine = records.getOrDefault(uid, List.of());
            int size = Math.max(call.getInt("pageSize", 20), 1);
            int from = Math.max(call.getInt("page", 1) - 1, 0) * size;
            return mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()));
        });
        server.route("/activity/race/rank", call -> {
            call.uid();
            advance(call.state);
            List<JsonObject> list = new ArrayList<>();
            won.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                    .forEach(e -> list.add(rankRow(call.state.user(e.getKey()), e.getValue())));
            return list;
        });
    }

    private static JsonObject config(State state) {
        return state.config.getAsJsonObject("race");
    }

    private static boolean open(State state) {
        int hour = LocalTime.now().getHour();
        return hour >= config(state).get("startHour").getAsInt() && hour < config(state).get("endHour").getAsInt();
    }

    private static int odds(State state, int car) {
        for (JsonElement e : config(state).getAsJsonArray("cars")) {
            if (e.getAsJsonObject().get("car").getAsInt() == car) {
                return e.getAsJsonObject().get("odds").getAsInt();
            }
        }
        return 0;
    }

    private static long seconds(State state, int phase) {
        return config(state).getAsJsonObject("countDownConfig").get(PHASES[phase - 1]).getAsLong();
    }

    private static JsonObject rankRow(State.User u, long amount) {
        return Json.obj("headPortrait", u.avatar, "uid", u.uid, "nickname", u.nick, "gender", u.gender, "amount", amount);
    }

    /** Moves the clock's round on to now: draws the race when bets close, pays when the result shows. */
    private Round advance(State state) {
        long now = System.currentTimeMillis();
        if (round == null) {
            round = new Round();
            round.number = 1;
            round.state = WAIT_BET;
            round.start = now;
            round.phaseEnd = now + seconds(state, WAIT_BET) * 1000;
        }
        while (now >= round.phaseEnd) {
            if (round.state == SHOW_WIN) {
                Round next = new Round();
                next.number = round.number + 1;
                next.state = WAIT_BET;
                next.start = round.phaseEnd;
                next.phaseEnd = round.phaseEnd + seconds(state, WAIT_BET) * 1000;
                round = next;
                continue;
            }
            round.state++;
            round.phaseEnd += seconds(state, round.state) * 1000;
            if (round.state == SETTLE) {
                draw(state, round);
            } else if (round.state == SHOW_WIN) {
                settle(state, round);
            }
        }
        return round;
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
            r.paid.put(uid, amount);
            if (amount > 0) {
                state.credit(uid, amount);
                won.merge(uid, amount, Long::sum);
                winners.add(rankRow(state.user(uid), amount));
            }
            records.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, Json.obj("result", r.winner,
                    "amount", amount, "win", amount > 0, "round", r.number, "gameTime", r.start / 1000,
                    "userBetList", betList(e.getValue())));
        }
        winners.sort((a, b) -> Long.compare(b.get("amount").getAsLong(), a.get("amount").getAsLong()));
        winners.stream().limit(3).forEach(r.rankList::add);
    }

    private static JsonArray betList(Map<Integer, Long> bets) {
        JsonArray list = new JsonArray();
        bets.forEach((car, amount) -> list.add(Json.obj("car", car, "amount", amount)));
        return list;
    }

    private JsonObject info(Call call, long uid) {
        Round r = advance(call.state);
        long now = System.currentTimeMillis();
        Map<Integer, Long> mine = r.bets.getOrDefault(uid, Map.of());
        JsonArray cars = new JsonArray();
        for (JsonElement e : config(call.state).getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject();
            cars.add(Json.obj("car", car.get("car"), "odds", car.get("odds"), "resultList", new JsonArray(),
                    "scoreInfo", new JsonArray()));
        }
        JsonObject info = Json.obj("round", r.number, "gameTime", r.start / 1000, "state", r.state,
                "countDown", (int) ((r.phaseEnd - now + 999) / 1000), "balance", call.state.user(uid).gold,
                "ticketBalance", 0, "roundCarList", cars, "userBetList", betList(mine), "open", open(call.state),
                "showTicket", false, "serverTime", now / 1000, "resultList", results.subList(0, Math.min(results.size(), 20)),
                "roundFactor", new JsonArray());
        if (r.state >= RACE) {
            info.add("result", Json.obj("result", r.winner, "join", !mine.isEmpty(), "amount", r.paid.getOrDefault(uid, 0L),
                    "rankList", r.rankList, "stageTrackMap", r.tracks));
        }
        return info;
    }
}
