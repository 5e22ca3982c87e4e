package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The dice game: rounds on a clock from the first call, each taking bets (waitBet seconds), then
 * shaking, settling and showing the result (shake, settle, showWin), lengths from the seed's config
 * "dice". When betting closes three dice are thrown; bets on small (4-10), big (11-17), a triple,
 * or the sum thrown are paid their stake times the bet's times, and the result is pushed (120020)
 * to each player who watched or bet in the round.
 */
public final class DiceEndpoints extends RoundGame<DiceEndpoints.Round> {
    static final long DICE_RESULT = 120020;
    static final int SMALL = 1;
    static final int BIG = 2;
    static final int TRIPLE = 3;

    private static final String[] PHASES = {"waitBet", "shake", "settle", "showWin"};

    /** The throw: three dice, 1 to 6. */
    public Supplier<int[]> draw;

    static final class Round extends RoundGame.Round {
        int[] dice;
        final Set<Long> watchers = new LinkedHashSet<>();
    }

    private final List<JsonObject> results = new ArrayList<>();

    DiceEndpoints() {
        super("dice", PHASES, Round::new);
        Random random = new Random();
        draw = () -> new int[] {random.nextInt(6) + 1, random.nextInt(6) + 1, random.nextInt(6) + 1};
    }

    @Override
    public void register(LocalServer server) {
        server.route("/activity/dice/info", call -> info(call, call.uid()));
        server.route("/activity/dice/bet", call -> {
            JsonObject c = config(call.state);
            return takeBet(call, c, "bet", bet -> times(c, bet) != 0);
        });
        server.route("/activity/dice/record", call -> records(call, "pageSize"));
        server.route("/activity/dice/rank", this::rank);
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

    /** Throws and pays when betting ends. */
    @Override
    void enter(LocalServer server, Round r) {
        if (r.state == 2) {
            settle(server, config(server.state), r);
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
            pay(state, r, uid, amount, Json.obj("round", r.number,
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
        return Json.obj("join", r.bets.containsKey(uid), "amount", r.paid.getOrDefault(uid, 0L),
                "resultDice", List.of(r.dice[0], r.dice[1], r.dice[2]), "rankList", roundRank(state, r),
                "resultDetail", detail(r.dice));
    }

    private JsonObject info(Call call, long uid) {
        Round r = advance(call.server);
        r.watchers.add(uid);
        JsonObject c = config(call.state);
        long now = clock.getAsLong();
        JsonObject info = Json.obj("round", r.number, "gameTime", r.start / 1000, "serverTime", now / 1000,
                "balance", call.state.user(uid).gold, "ticketBalance", 0, "showTicket", false, "open", open(c),
                "income", won.getOrDefault(uid, 0L), "startHour", c.get("startHour"), "endHour", c.get("endHour"),
                "icon", "", "url", "", "userBetList", betList(r.bets.getOrDefault(uid, Map.of()), "betResult"),
                "betDiceNumList", c.get("betDiceNumList"),
                "betGoldList", c.get("betGoldList"), "resultDetailList", results.subList(0, Math.min(results.size(), 10)),
                "countDownConfig", Json.obj("waitBet", c.get("waitBet"), "shake", c.get("shake"),
                        "settle", c.get("settle"), "showWin", c.get("showWin")));
        if (r.state != 1) {
            info.add("result", result(call.state, r, uid));
        }
        return info;
    }
}
