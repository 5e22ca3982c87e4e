package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Big winner: a room's owner opens a game at one of the entry levels; up to eight users join,
 * each paying the entry, and may leave with it back. The owner starts a round (two players at
 * least): the pot of entries is split among the players at random, the largest share is the big
 * winner's, and each share is paid; the game then waits for players again. The owner's cancel
 * gives the entries back. Each change is pushed to the room (state), and a round's result too.
 */
final class BigWinnerEndpoints implements LocalServer.Endpoints {
    static final int SEATS = 8;
    static final int WAITING = 0;
    static final int CANCELLED = 1;

    private static final class Game {
        long gameId;
        long roomId;
        int consumeAmount;
        int gameStatus;
        /** seat -> uid. */
        final Map<Integer, Long> seats = new LinkedHashMap<>();
    }

    private final Random random = new Random();
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private long nextId = 1;
    private final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();
    private final Map<Long, Long> won = new LinkedHashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/activity/game/bigwinner/get", call -> {
            State.Room room = room(call);
            Game g = games.get(room.roomId);
            return Json.obj("levelAmount", levels(call.state), "game", g == null ? null : view(call.state, g));
        });
        server.route("/activity/game/bigwinner/create", call -> {
            State.Room room = room(call);
            owner(call, room);
            int level = call.getInt("consumeAmount", 0);
            if (games.containsKey(room.roomId)) {
                throw new ApiError(400, "a game is open");
            }
            if (!levels(call.state).contains(Json.GSON.toJsonTree(level))) {
                throw new ApiError(400, "no such level");
            }
            Game g = new Game();
            g.gameId = nextId++;
            g.roomId = room.roomId;
            g.consumeAmount = level;
            games.put(room.roomId, g);
            return pushState(call, g);
        });
        server.route("/activity/game/bigwinner/apply", call -> {
            long uid = call.uid();
            Game g = game(call);
            if (g.seats.containsValue(uid)) {
                throw new ApiError(400, "already joined");
            }
            int seat = 0;
            while (g.seats.containsKey(seat)) {
                seat++;
            }
            if (seat >= SEATS) {
                throw new ApiError(400, "the game is full");
            }
            call.state.debit(uid, g.consumeAmount);
            g.seats.put(seat, uid);
            pushState(call, g);
            return null;
        });
        server.route("/activity/game/bigwinner/leave", call -> {
            long uid = call.uid();
            Game g = game(call);
            if (!g.seats.values().remove(uid)) {
                throw new ApiError(400, "not in the game");
            }
            call.state.credit(uid, g.consumeAmount);
            pushState(call, g);
            return null;
        });
        server.route("/activity/game/bigwinner/start", call -> {
            Game g = game(call);
            owner(call, call.state.room(g.roomId));
            if (g.seats.size() < 2) {
                throw new ApiError(400, "two players at least");
            }
            play(call, g);
            return null;
        });
        server.route("/activity/game/bigwinner/cancel", call -> {
            Game g = game(call);
            owner(call, call.state.room(g.roomId));
            g.seats.values().forEach(uid -> call.state.credit(uid, g.consumeAmount));
            g.gameStatus = CANCELLED;
            games.remove(g.roomId);
            pushState(call, g);
            g.seats.clear();
            return null;
        });
        server.route("/activity/game/bigwinner/log", call -> records.getOrDefault(call.uid(), List.of()));
        server.route("/activity/game/bigwinner/rank", call -> {
            call.uid();
            List<JsonObject> list = new ArrayList<>();
            won.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> {
                JsonObject row = player(call.state.user(e.getKey()), -1);
                row.addProperty("amount", e.getValue());
                row.addProperty("rank", list.size() + 1);
                list.add(row);
            });
            return list;
        });
    }

    private static JsonArray levels(State state) {
        return state.config.getAsJsonObject("bigwinner").getAsJsonArray("levelAmount");
    }

    private static State.Room room(Call call) {
        State.Room room = call.state.roomOf(call.uid());
        if (room == null) {
            throw new ApiError(ApiError.NOT_IN_ROOM, "not in a room");
        }
        return room;
    }

    private static void owner(Call call, State.Room room) {
        if (room.owner != call.uid()) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "only the room's owner");
        }
    }

    private Game game(Call call) {
        long id = call.requireLong("gameId");
        return games.values().stream().filter(g -> g.gameId == id).findFirst()
                .orElseThrow(() -> new ApiError(400, "no such game"));
    }

    private static JsonObject player(State.User u, int seat) {
        return Json.obj("seat", seat, "uid", u.uid, "nickname", u.nick, "avatar", u.avatar, "mmid", u.mmId);
    }

    private static JsonObject view(State state, Game g) {
        JsonArray players = new JsonArray();
        g.seats.forEach((seat, uid) -> players.add(player(state.user(uid), seat)));
        return Json.obj("roomId", g.roomId, "gameId", g.gameId, "consumeAmount", g.consumeAmount,
                "gameStatus", g.gameStatus, "players", players);
    }

    private static JsonObject pushState(Call call, Game g) {
        JsonObject view = view(call.state, g);
        call.server.push.toRoom(g.roomId, NotifyIds.BIGWINNER_STATE, Json.obj("game", view));
        return view;
    }

    /** Splits the pot at random, pays each share, pushes the result and empties the seats. */
    private void play(Call call, Game g) {
        long pot = (long) g.consumeAmount * g.seats.size();
        Map<Integer, Long> share = new LinkedHashMap<>();
        long weights = 0;
        for (Integer seat : g.seats.keySet()) {
            long w = 1 + random.nextInt(100);
            share.put(seat, w);
            weights += w;
        }
        long given = 0;
        int best = -1;
        for (Map.Entry<Integer, Long> e : share.entrySet()) {
            e.setValue(pot * e.getValue() / weights);
            given += e.getValue();
            if (best < 0 || e.getValue() > share.get(best)) {
                best = e.getKey();
            }
        }
        share.merge(best, pot - given, Long::sum);
        JsonArray players = new JsonArray();
        JsonObject winner = null;
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<Integer, Long> e : share.entrySet()) {
            long uid = g.seats.get(e.getKey());
            long amount = e.getValue();
            boolean isWinner = e.getKey() == best;
            call.state.credit(uid, amount);
            JsonObject reward = Json.obj("amount", amount, "num", 1, "img", "");
            JsonObject result = player(call.state.user(uid), e.getKey());
            result.addProperty("amount", amount);
            result.addProperty("winner", isWinner);
            result.add("reward", reward);
            players.add(result);
            if (isWinner) {
                winner = result;
                won.merge(uid, amount, Long::sum);
            }
            JsonArray rewards = new JsonArray();
            rewards.add(reward);
            records.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, Json.obj("consumeAmount", g.consumeAmount,
                    "createTime", now, "win", isWinner, "rewards", rewards));
        }
        call.server.push.toRoom(g.roomId, NotifyIds.BIGWINNER_ROUND, Json.obj("game", Json.obj("roomId", g.roomId,
                "gameId", g.gameId, "consumeAmount", g.consumeAmount, "gameStatus", g.gameStatus,
                "players", players, "winner", winner)));
        g.seats.clear();
        pushState(call, g);
    }
}
