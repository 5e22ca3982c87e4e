package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * What the betting games on a clock share: rounds of phases (the first takes the bets) from the
 * first call, each phase's length from the game's config, bets that take gold, payouts with each
 * bettor's record, records by page and the rank of the total won.
 */
public abstract class RoundGame<R extends RoundGame.Round> implements LocalServer.Endpoints {
    static class Round {
        int number;
        /** The phase, 1 (taking bets) to the game's last. */
        int state;
        long start;
        long phaseEnd;
        /** uid -> bet -> amount. */
        final Map<Long, Map<Integer, Long>> bets = new LinkedHashMap<>();
        /** uid -> paid out. */
        final Map<Long, Long> paid = new LinkedHashMap<>();
    }

    /** The server's clock in milliseconds (a test may move it on). */
    public LongSupplier clock = System::currentTimeMillis;
    /** The game's name in the seed's config. */
    private final String game;
    /** The names of the phases' lengths in the game's config. */
    final String[] phases;
    private final Supplier<R> newRound;
    R round;
    /** Each user's rounds, newest first. */
    final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();
    /** Each user's total won. */
    final Map<Long, Long> won = new LinkedHashMap<>();

    RoundGame(String game, String[] phases, Supplier<R> newRound) {
        this.game = game;
        this.phases = phases;
        this.newRound = newRound;
    }

    /** A phase's length (1 to the game's last) in seconds. */
    long seconds(State state, int phase) {
        return state.config.getAsJsonObject(game).get(phases[phase - 1]).getAsLong();
    }

    /** Called as the round enters each phase after the first. */
    abstract void enter(LocalServer server, R r);

    /** Moves the clock's round on to now, phase by phase; after the last phase the next round starts. */
    R advance(LocalServer server) {
        long now = clock.getAsLong();
        if (round == null) {
            round = start(server.state, 1, now);
        }
        while (now >= round.phaseEnd) {
            if (round.state == phases.length) {
                round = start(server.state, round.number + 1, round.phaseEnd);
            } else {
                round.state++;
                round.phaseEnd += seconds(server.state, round.state) * 1000;
                enter(server, round);
            }
        }
        return round;
    }

    private R start(State state, int number, long start) {
        R r = newRound.get();
        r.number = number;
        r.state = 1;
        r.start = start;
        r.phaseEnd = start + seconds(state, 1) * 1000;
        return r;
    }

    static boolean open(JsonObject c) {
        int hour = LocalTime.now().getHour();
        return hour >= c.get("startHour").getAsInt() && hour < c.get("endHour").getAsInt();
    }

    static boolean goldListed(JsonObject c, long amount) {
        return c.getAsJsonArray("betGoldList").contains(Json.GSON.toJsonTree(amount));
    }

    /**
     * Takes a bet of the parameter "coin" on the one that the named parameter gives, while the game
     * is open and its round takes bets.
     */
    JsonObject takeBet(Call call, JsonObject c, String betName, IntPredicate known) {
        long uid = call.uid();
        R r = advance(call.server);
        int bet = (int) call.requireLong(betName);
        long coin = call.requireLong("coin");
        if (!open(c)) {
            throw new ApiError(ApiError.SHOW_MESSAGE, "the game is closed now");
        }
        if (r.state != 1) {
            throw new ApiError(ApiError.SHOW_MESSAGE, "betting is closed");
        }
        if (!known.test(bet) || !goldListed(c, coin)) {
            throw new ApiError(ApiError.SHOW_MESSAGE, "no such bet");
        }
        return bet(call, r, uid, bet, coin);
    }

    /** Takes a checked bet's gold and adds it to the user's bets of the round. */
    static JsonObject bet(Call call, Round r, long uid, int bet, long amount) {
        long balance = call.state.debit(uid, amount);
        r.bets.computeIfAbsent(uid, k -> new LinkedHashMap<>()).merge(bet, amount, Long::sum);
        return Json.obj("balance", balance, "ticketBalance", 0);
    }

    /** Pays a bettor of the round (the gold and the total won when above 0) and writes the bettor's record. */
    void pay(State state, Round r, long uid, long amount, JsonObject record) {
        r.paid.put(uid, amount);
        if (amount > 0) {
            state.credit(uid, amount);
            won.merge(uid, amount, Long::sum);
        }
        records.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, record);
    }

    static JsonArray betList(Map<Integer, Long> bets, String key) {
        JsonArray list = new JsonArray();
        bets.forEach((bet, amount) -> list.add(Json.obj(key, bet, "amount", amount)));
        return list;
    }

    /** The caller's records, a page of them (the page size in the parameter named). */
    List<JsonObject> records(Call call, String sizeName) {
        long uid = call.uid();
        advance(call.server);
        List<JsonObject> mine = records.getOrDefault(uid, List.of());
        int size = Math.max(call.getInt(sizeName, 20), 1);
        int from = Math.max(call.getInt("page", 1) - 1, 0) * size;
        return mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()));
    }

    /** The users by total won, most first. */
    List<JsonObject> rank(Call call) {
        call.uid();
        advance(call.server);
        List<JsonObject> list = new ArrayList<>();
        won.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .forEach(e -> list.add(rankRow(call.state.user(e.getKey()), e.getValue())));
        return list;
    }

    JsonObject rankRow(State.User u, long amount) {
        return Json.obj("uid", u.uid, "nickname", u.nick, "headPortrait", u.avatar, "gender", u.gender, "amount", amount);
    }

    /** The round's winners, most first, as the result shows them. */
    static List<JsonObject> roundRank(State state, Round r) {
        List<JsonObject> rank = new ArrayList<>();
        r.paid.entrySet().stream().filter(e -> e.getValue() > 0).sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .forEach(e -> {
                    State.User u = state.user(e.getKey());
                    rank.add(Json.obj("nickname", u.nick, "headPortrait", u.avatar, "amount", e.getValue()));
                });
        return rank;
    }
}
