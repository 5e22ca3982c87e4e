package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.IntSupplier;

/**
 * The lucky-number game: a player stakes gold, picks a number on the slider and rolls; the server
 * draws 1..100 and a draw below the number wins the stake times 0.95 over the chance
 * (number - 1)%. Winnings gather as income until withdrawn into gold. Wins are pushed to the
 * winner's room and kept for the danmu and the rank.
 */
public final class LuckyNumberEndpoints implements LocalServer.Endpoints {
    static final int MIN = 2;
    static final int MAX = 93;
    static final double RATE = 0.95;
    /** The draw, 1..100. */
    public IntSupplier draw;

    private static final class Player {
        long stake;
        BigDecimal income = BigDecimal.ZERO;
        final LinkedList<JsonObject> records = new LinkedList<>();
    }

    private final Map<Long, Player> players = new HashMap<>();
    /** uid -> total won, in cents. */
    private final Map<Long, Long> won = new HashMap<>();
    private final LinkedList<JsonObject> broadcasts = new LinkedList<>();

    LuckyNumberEndpoints() {
        Random random = new Random();
        draw = () -> 1 + random.nextInt(100);
    }

    @Override
    public void register(LocalServer server) {
        server.route("/activity/luckyNumber/info", call -> {
            State.User user = call.user();
            Player p = player(user.uid);
            JsonArray range = new JsonArray();
            range.add(MIN);
            range.add(MAX);
            JsonArray bets = new JsonArray();
            for (int coin : new int[]{10, 100, 1000, 10000}) {
                bets.add(coin);
            }
            JsonObject info = Json.obj("open", true, "amount", p.stake, "balance", user.gold, "ticketBalance", 0,
                    "showTicket", false, "income", p.income.doubleValue(), "url", "", "bonus", RATE, "bonusBaseRate", RATE,
                    "startHour", 0, "endHour", 24, "icon", "",
                    "countDownConfig", Json.obj("roll", 3000, "showResult", 2000));
            info.add("rangeList", range);
            info.add("betGoldList", bets);
            info.add("broadcastList", Json.GSON.toJsonTree(broadcasts));
            return info;
        });
        server.route("/activity/luckyNumber/bet", call -> {
            long uid = call.uid();
            long amount = call.requireLong("amount");
            if (amount <= 0) {
                throw new ApiError(400, "no stake");
            }
            long balance = call.state.debit(uid, amount);
            player(uid).stake += amount;
            return Json.obj("balance", balance, "ticketBalance", 0);
        });
        server.route("/activity/luckyNumber/roll", call -> roll(call, call.user(), (int) call.requireLong("number")));
        server.route("/activity/luckyNumber/extract", call -> {
            long uid = call.uid();
            Player p = player(uid);
            long amount = p.income.setScale(0, RoundingMode.DOWN).longValue();
            if (amount <= 0) {
                throw new ApiError(400, "nothing to withdraw");
            }
            p.income = p.income.subtract(BigDecimal.valueOf(amount));
            long balance = call.state.credit(uid, amount, "Lucky number", "gold");
            return Json.obj("amount", amount, "balance", balance, "income", p.income.doubleValue());
        });
        server.route("/activity/luckyNumber/record", call -> {
            List<JsonObject> records = player(call.uid()).records;
            int size = call.getInt("pageSize", 20);
            int from = Math.max(0, call.getInt("page", 1) - 1) * size;
            return new ArrayList<>(records.subList(Math.min(from, records.size()), Math.min(from + size, records.size())));
        });
        server.route("/activity/luckyNumber/rank", call -> {
            call.uid();
            List<JsonObject> ranks = new ArrayList<>();
            won.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                    .forEach(e -> ranks.add(rank(call.state.user(e.getKey()), e.getValue())));
            return ranks;
        });
    }

    private JsonObject roll(Call call, State.User user, int number) {
        Player p = player(user.uid);
        if (p.stake <= 0) {
            throw new ApiError(400, "please bet first");
        }
        if (number < MIN || number > MAX) {
            throw new ApiError(400, "number out of range");
        }
        int drawn = draw.getAsInt();
        boolean win = drawn < number;
        BigDecimal roundIncome = win
                ? BigDecimal.valueOf(p.stake * RATE * 100).divide(BigDecimal.valueOf(number - 1), 2, RoundingMode.DOWN)
                : BigDecimal.ZERO;
        p.income = p.income.add(roundIncome);
        p.records.addFirst(Json.obj("amount", p.stake, "bonus", roundIncome.toPlainString(), "range", "1-" + (number - 1),
                "number", drawn, "gameTime", p.records.size() + 1, "win", win));
        p.stake = 0;
        if (win) {
            long cents = roundIncome.movePointRight(2).longValue();
            won.merge(user.uid, cents, Long::sum);
            JsonObject rank = rank(user, cents);
            broadcasts.addFirst(rank);
            if (broadcasts.size() > 10) {
                broadcasts.removeLast();
            }
            State.Room room = call.state.roomOf(user.uid);
            if (room != null) {
                call.server.push.toRoom(room.roomId, NotifyIds.LUCKY_NUMBER_WIN, Json.obj("activityRank", rank));
            }
        }
        return Json.obj("number", drawn, "roundIncome", roundIncome.doubleValue(), "income", p.income.doubleValue());
    }

    private static JsonObject rank(State.User user, long cents) {
        return Json.obj("uid", user.uid, "nick", user.nick, "avatar", user.avatar, "gender", user.gender, "amount", cents);
    }

    private Player player(long uid) {
        return players.computeIfAbsent(uid, k -> new Player());
    }
}
