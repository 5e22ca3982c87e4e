package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * The dice game: rounds on a clock from the first call, each taking bets (waitBet seconds), then
 * shaking, settling and showing the result (shake, settle, showWin), lengths from the seed's config
 * "dice". When betting closes three dice are thrown; bets on small (4-10), big (11-17), a triple,
 * or the sum thrown are paid their stake times the bet's times, and the result is pushed (120020)
 * to each player who watched or bet in the round.
 */
public final class DiceEndpoints implements LocalServer.Endpoints {
    static final long DICE_RESULT = 120020;
    static final int SMALL = 1;
    static final int BIG = 2;
    static final int TRIPLE = 3;

    /** The throw: three dice, 1 to 6. */
    public Supplier<int[]> draw;
    /** The server's clock in milliseconds (a test may move it on). */
    public LongSupplier clock = System::currentTimeMillis;

    private static final class Round {
        int number;
        long start;
        boolean drawn;
        int[] dice;
        /** uid -> bet -> amount. */
        final Map<Long, Map<Integer, Long>> bets = new LinkedHashMap<>();
        /** uid -> paid out. */
        final Map<Long, Long> paid = new LinkedHashMap<>();
        final Set<Long> watchers = new LinkedHashSet<>();
    }

    private Round round;
    private final List<JsonObject> results = new ArrayList<>();
    /** Each user's rounds, newest first. */
    private final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();
    /** Each user's total won. */
    private final Map<Long, Long> won = new LinkedHashMap<>();

    DiceEndpoints() {
        Random random = new Random();
        draw = () -> new int[] {random.nextInt(6) + 1, random.nextInt(6) + 1, random.nextInt(6) + 1};
    }

    @Override
    public void register(LocalServer server) {
        server.route("/activity/dice/info", call -> info(call, call.uid()));
        server.route("/activity/dice/bet", call -> {
            long uid = call.uid();
            Round r = advance(call.server);
            JsonObject c = config(call.state);
            int bet = (int) call.requireLong("bet");
            long coin = call.requireLong("coin");
            if (!open(c)) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "the game is closed now");
            }
            if (r.drawn) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "betting is closed");
            }
            if (times(c, bet) == 0 || !c.getAsJsonArray("betGoldList").contains(Json.GSON.toJsonTree(coin))) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "no such bet");
            }
            long balance = call.state.debit(uid, coin);
            r.bets.computeIfAbsent(uid, k -> new LinkedHashMap<>()).merge(bet, coin, Long::sum);
            return Json.obj("balance", balance, "ticketBalance", 0);
        });
        server.route("/activity/dice/record", call -> {
            long uid = call.uid();
            advance(call.server);
            List<JsonObject> mine = records.getOrDefault(uid, List.of());
            int size = Math.max(call.getInt("pageSize", 20), 1);
            int from = Math.max(call.getInt("page", 1) - 1, 0) * size;
            return mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()));
        });
        server.route("/activity/dice/rank", call -> {
            call.uid();
            advance(call.server);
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
        return state.config.getAsJsonObject("dice");
    }

    private static int times(JsonObject c, int bet) {
        for (JsonElement e : c.getAsJsonArray("betDiceNumList")) {
            if (e.getAsJsonObject().get("bet").getAsInt() == bet) {
                return e.getAsJsonObject().get("times").getAsInt();
            }
        }
        return 0;
    }

    private static boolean open(JsonObject c) {
        int hour = LocalTime.now().getHour();
        return hour >= c.get("startHour").getAsInt() && hour < c.get("endHour").getAsInt();
    }

    private static long millis(JsonObject c, String name) {
        return c.get(name).getAsLong() * 1000;
    }

    /** Moves the clock's round on to now: throws and pays when betting ends, starts the next when the result has shown. */
    private Round advance(LocalServer server) {
        JsonObject c = config(server.state);
        long now = clock.getAsLong();
        long length = millis(c, "waitBet") + millis(c, "shake") + millis(c, "settle") + millis(c, "showWin");
        if (round == null) {
            round = new Round();
            round.number = 1;
            round.start = now;
        }
        while (true) {
            if (!round.drawn && now >= round.start + millis(c, "waitBet")) {
                settle(server, c, round);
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

    private static JsonObject detail(int[] dice) {
        int sum = dice[0] + dice[1] + dice[2];
        int result = dice[0] == dice[1] && dice[1] == dice[2] ? TRIPLE : sum <= 10 ? SMALL : BIG;
        return Json.obj("diceNum", sum, "result", result);
    }

    /** Whether a bet wins on the throw: its kind (small, big, triple) or the sum itself. */
    private static boolean wins(int bet, JsonObject detail) {
        return bet <= TRIPLE ? bet == detail.get("result").getAsInt() : bet == detail.get("diceNum").getAsInt();
    }

    /** Throws the dice, pays the winning bets at their times, writes each bettor's record and pushes the result. */
    private void settle(LocalServer server, JsonObject c, Round r) {
        State state = server.state;
        r.drawn = true;
        r.dice = draw.get();
        JsonObject detail = detail(r.dice);
        results.add(0, detail);
        for (Map.Entry<Long, Map<Integer, Long>> e : r.bets.entrySet()) {
            long uid = e.getKey();
            long amount = 0;
            JsonArray betList = new JsonArray();
            for (Map.Entry<Integer, Long> b : e.getValue().entrySet()) {
                if (wins(b.getKey(), detail)) {
                    amount += b.getValue() * times(c, b.getKey());
                }
                betList.add(Json.obj("betResult", b.getKey(), "amount", b.getValue()));
            }
            r.paid.put(uid, amount);
            if (amount > 0) {
                state.credit(uid, amount);
                won.merge(uid, amount, Long::sum);
            }
            records.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, Json.obj("round", r.number,
                    "gameTime", r.start / 1000, "win", amount > 0, "amount", amount, "userBetList", betList,
                    "resultDetail", detail));
        }
        Set<Long> told = new LinkedHashSet<>(r.watchers);
        told.addAll(r.bets.keySet());
        for (long uid : told) {
            server.push.toUser(uid, DICE_RESULT, Json.obj("round", r.number, "result", result(state, r, uid)));
        }
    }

    private static JsonObject result(State state, Round r, long uid) {
        List<JsonObject> rank = new ArrayList<>();
        r.paid.entrySet().stream().filter(e -> e.getValue() > 0).sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .forEach(e -> {
                    State.User u = state.user(e.getKey());
                    rank.add(Json.obj("nickname", u.nick, "headPortrait", u.avatar, "amount", e.getValue()));
                });
        return Json.obj("join", r.bets.containsKey(uid), "amount", r.paid.getOrDefault(uid, 0L),
                "resultDice", List.of(r.dice[0], r.dice[1], r.dice[2]), "rankList", rank, "resultDetail", detail(r.dice));
    }

    private JsonObject info(Call call, long uid) {
        Round r = advance(call.server);
        r.watchers.add(uid);
        JsonObject c = config(call.state);
        long now = clock.getAsLong();
        JsonArray userBetList = new JsonArray();
        r.bets.getOrDefault(uid, Map.of()).forEach((bet, amount) -> userBetList.add(Json.obj("betResult", bet, "amount", amount)));
        JsonObject info = Json.obj("round", r.number, "gameTime", r.start / 1000, "serverTime", now / 1000,
                "balance", call.state.user(uid).gold, "ticketBalance", 0, "showTicket", false, "open", open(c),
                "income", won.getOrDefault(uid, 0L), "startHour", c.get("startHour"), "endHour", c.get("endHour"),
                "icon", "", "url", "", "userBetList", userBetList, "betDiceNumList", c.get("betDiceNumList"),
                "betGoldList", c.get("betGoldList"), "resultDetailList", results.subList(0, Math.min(results.size(), 10)),
                "countDownConfig", Json.obj("waitBet", c.get("waitBet"), "shake", c.get("shake"),
                        "settle", c.get("settle"), "showWin", c.get("showWin")));
        if (r.drawn) {
            info.add("result", result(call.state, r, uid));
        }
        return info;
    }
}
