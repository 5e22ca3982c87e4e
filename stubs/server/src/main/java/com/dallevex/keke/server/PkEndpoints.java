package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * PK battles: a user starts one with a gift and a duration; players take the seats of two camps;
 * when both camps have a player the clock runs, and each PK gift sent to a player (paid by the
 * sender) adds its price to the player's camp, and in a one-to-one PK (type 1 or 2) so does a gift
 * sent to a player from a room's gift panel. The clock ends it and the result is pushed to those
 * who have looked at it. While it waits for players, its starter or the room's owner may start it
 * once each camp has a player, and a player may leave a seat (or be taken off by either of them).
 * A PK launched in a room is told to that room (GAME_PK_START); a player who takes a seat in a PK of
 * another room is told to the room the player is in (GAME_PK_SUPPORT).
 */
final class PkEndpoints implements LocalServer.Endpoints {
    static final int PKING = 1;
    static final int LAUNCH = 2;
    static final int OVER = 5;
    static final int ALPHA = 1;
    static final int BRAVO = 2;

    static final class Game {
        long id;
        int type;
        long giftId;
        long price;
        int seconds;
        int status = LAUNCH;
        long starter;
        long roomId;
        long createTime;
        long startedAt;
        final Map<Integer, Map<Integer, Long>> seats = new LinkedHashMap<>();
        final Map<Long, Integer> given = new LinkedHashMap<>();
        final Set<Long> watchers = new LinkedHashSet<>();

        int maxSeat() {
            return type == 1 || type == 2 ? 1 : 4;
        }

        int campOf(long uid) {
            for (Map.Entry<Integer, Map<Integer, Long>> camp : seats.entrySet()) {
                if (camp.getValue().containsValue(uid)) {
                    return camp.getKey();
                }
            }
            return 0;
        }

        int total(int camp) {
            return seats.get(camp).values().stream().mapToInt(uid -> given.getOrDefault(uid, 0)).sum();
        }
    }

    private final Map<Long, Game> games = new LinkedHashMap<>();
    /** The gold each user has given in PKs: the user's fighting value. */
    private final Map<Long, Long> combat = new LinkedHashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pk-clock");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1;

    @Override
    public void register(LocalServer server) {
        server.route("/pk/square/leave", call -> Json.obj());
        server.route("/pk/gifts", call -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : call.state.config.getAsJsonArray("gifts")) {
                JsonObject g = e.getAsJsonObject();
                out.add(Json.obj("gid", g.get("gid").getAsLong(), "giftName", g.get("name").getAsString(), "gUrl", "",
                        "money", g.get("price").getAsLong()));
            }
            return out;
        });
        server.route("/pk/list", call -> {
            long me = call.uid();
            JsonArray list = new JsonArray();
            for (Game g : games.values()) {
                if (g.status != OVER) {
                    g.watchers.add(me);
                    list.add(info(call.state, g));
                }
            }
            long value = combat.getOrDefault(me, 0L);
            JsonObject out = Json.obj("pkList", list);
            out.add("userCombatInfo", Json.obj("combatValue", value, "level", value / 1000 + 1, "nextCombatValue", (value / 1000 + 1) * 1000,
                    "nick", call.state.user(me).nick, "avatar", call.state.user(me).avatar, "gradeLevelStr", "Lv." + (value / 1000 + 1),
                    "nextGradeLevelStr", "Lv." + (value / 1000 + 2), "rankStr", "", "explain", ""));
            return out;
        });
        server.route("/pk/launch", call -> {
            long me = call.uid();
            int type = call.getInt("type", 0);
            if (type < 1 || type > 4) {
                throw new ApiError(400, "no such PK");
            }
            Game g = new Game();
            g.price = -1;
            for (JsonElement e : call.state.config.getAsJsonArray("gifts")) {
                if (e.getAsJsonObject().get("gid").getAsLong() == call.getLong("giftId", 0)) {
                    g.giftId = call.getLong("giftId", 0);
                    g.price = e.getAsJsonObject().get("price").getAsLong();
                }
            }
            if (g.price < 0) {
                throw new ApiError(400, "no such gift");
            }
            int minutes = call.getInt("minutes", 0);
            g.id = nextId++;
            g.type = type;
            g.seconds = (minutes > 0 ? minutes : 5) * 60;
            g.starter = me;
            State.Room room = call.state.roomOf(me);
            g.roomId = room == null ? 0 : room.roomId;
            g.createTime = System.currentTimeMillis() / 1000;
            g.seats.put(ALPHA, new LinkedHashMap<>());
            g.seats.put(BRAVO, new LinkedHashMap<>());
            g.seats.get(ALPHA).put(0, me);
            g.watchers.add(me);
            games.put(g.id, g);
            if (room != null) {
                call.server.push.toRoom(room.roomId, NotifyIds.GAME_PK_START, Json.obj("starter", player(call.state, g, me),
                        "gameId", g.id, "message", call.state.user(me).nick + " started a PK: take a seat to accept it"));
            }
            return info(call.state, g);
        });
        server.route("/pk/accept", call -> {
            long me = call.uid();
            Game g = game(call);
            int camp = call.getInt("campCode", 0);
            int seat = call.getInt("seat", 0);
            State.Room in = call.state.roomOf(me);
            if (camp == 0) {
                // no camp chosen (the room chat's PK row): the first free seat of the accepting camp,
                // or in a room PK (type 3) of the starter's camp for a user in the PK's room
                camp = g.type == 3 && in != null && in.roomId == g.roomId ? ALPHA : BRAVO;
                while (g.seats.get(camp).containsKey(seat)) {
                    seat++;
                }
            }
            if (g.status == OVER) {
                throw new ApiError(400, "the PK is over");
            }
            if (g.campOf(me) != 0) {
                throw new ApiError(400, "already in this PK");
            }
            if (!g.seats.containsKey(camp) || seat < 0 || seat >= g.maxSeat() || g.seats.get(camp).containsKey(seat)) {
                throw new ApiError(ApiError.SEAT_TAKEN, "this seat is taken");
            }
            g.seats.get(camp).put(seat, me);
            g.watchers.add(me);
            if (g.roomId != 0 && in != null && in.roomId != g.roomId) {
                call.server.push.toRoom(in.roomId, NotifyIds.GAME_PK_SUPPORT, Json.obj("title", "PK", "content",
                        call.state.user(me).nick + " plays a PK in " + call.state.room(g.roomId).name + ": come and cheer",
                        "playerId", me, "gameRoomId", g.roomId));
            }
            if (g.status == LAUNCH && !g.seats.get(ALPHA).isEmpty() && !g.seats.get(BRAVO).isEmpty()) {
                begin(call, g);
            }
            push(call.server, g, NotifyIds.GAME_PK_STATUS);
            return info(call.state, g);
        });
        server.route("/pk/start", call -> {
            Game g = waiting(call, call.uid());
            if (g.seats.get(ALPHA).isEmpty() || g.seats.get(BRAVO).isEmpty()) {
                throw new ApiError(400, "each camp needs a player");
            }
            begin(call, g);
            return changed(call, g);
        });
        server.route("/pk/leave", call -> {
            long uid = call.requireLong("uid");
            Game g = waiting(call, uid == call.uid() ? 0 : call.uid());
            if (g.campOf(uid) == 0) {
                throw new ApiError(400, "not a player of this PK");
            }
            g.seats.values().forEach(camp -> camp.values().remove(uid));
            return changed(call, g);
        });
        server.route("/pk/gift/send", call -> {
            long me = call.uid();
            Game g = game(call);
            long to = call.requireLong("uid");
            long giftId = call.getLong("giftId", 0);
            if (g.status != PKING) {
                throw new ApiError(400, "the PK isn't being fought");
            }
            if (g.campOf(to) == 0 || to == me) {
                throw new ApiError(400, "not a player you can send to");
            }
            if (giftId != 0 && giftId != g.giftId) {
                throw new ApiError(400, "not this PK's gift");
            }
            call.state.debit(me, g.price);
            g.given.merge(to, (int) g.price, Integer::sum);
            combat.merge(me, g.price, Long::sum);
            g.watchers.add(me);
            push(call.server, g, NotifyIds.GAME_PK_STATUS);
            return info(call.state, g);
        });
    }

    /** A gift sent in a room: its price counts for each receiver who plays in a one-to-one PK being fought. */
    void count(LocalServer server, long from, long price, List<Long> uids) {
        for (Game g : games.values()) {
            if (g.status != PKING || (g.type != 1 && g.type != 2)) {
                continue;
            }
            boolean counted = false;
            for (long to : uids) {
                if (to != from && g.campOf(to) != 0) {
                    g.given.merge(to, (int) price, Integer::sum);
                    counted = true;
                }
            }
            if (counted) {
                push(server, g, NotifyIds.GAME_PK_STATUS);
            }
        }
    }

    private Game game(Call call) {
        Game g = games.get(call.requireLong("gameId"));
        if (g == null) {
            throw new ApiError(404, "no such PK");
        }
        return g;
    }

    /**
     * The PK named, while it waits for players; with a manager's uid (not 0), only when that user
     * started it or owns its room.
     */
    private Game waiting(Call call, long manager) {
        Game g = game(call);
        if (manager != 0 && manager != g.starter && (g.roomId == 0 || call.state.room(g.roomId).owner != manager)) {
            throw new ApiError(400, "only the PK's starter or the room's owner may do this");
        }
        if (g.status != LAUNCH) {
            throw new ApiError(400, "the PK has started");
        }
        return g;
    }

    /** Tells the PK's watchers of its change and answers with it. */
    private static JsonObject changed(Call call, Game g) {
        push(call.server, g, NotifyIds.GAME_PK_STATUS);
        return info(call.state, g);
    }

    /** The PK is fought from now until its clock ends it. */
    private void begin(Call call, Game g) {
        g.status = PKING;
        g.startedAt = System.currentTimeMillis();
        clock.schedule(() -> end(call.server, g), g.seconds * call.state.pkMinuteMs / 60, TimeUnit.MILLISECONDS);
    }

    private void end(LocalServer server, Game g) {
        synchronized (server.state) {
            g.status = OVER;
            push(server, g, NotifyIds.GAME_PK_OVER);
        }
    }

    private static void push(LocalServer server, Game g, long notifyId) {
        JsonObject body = info(server.state, g);
        for (long uid : g.watchers) {
            server.push.toUser(uid, notifyId, body);
        }
    }

    private static JsonObject player(State state, Game g, long uid) {
        State.User u = state.user(uid);
        State.Room room = state.roomOf(uid);
        return Json.obj("uid", uid, "nickname", u.nick, "avatar", u.avatar, "roomId", room == null ? 0 : room.roomId,
                "totalPrice", g.given.getOrDefault(uid, 0), "amount", g.given.getOrDefault(uid, 0));
    }

    private static JsonObject camp(State state, Game g, int code) {
        JsonObject seats = new JsonObject();
        g.seats.get(code).forEach((seat, uid) -> seats.add(String.valueOf(seat), player(state, g, uid)));
        JsonObject camp = Json.obj("gameId", g.id, "roomId", g.roomId, "campCode", code, "maxSeat", g.maxSeat(),
                "remainSeat", g.maxSeat() - g.seats.get(code).size(), "totalPrice", g.total(code), "amount", g.total(code));
        camp.add("seats", seats);
        return camp;
    }

    static JsonObject info(State state, Game g) {
        int playing = g.status == LAUNCH ? 0 : (int) Math.min(g.seconds,
                (System.currentTimeMillis() - g.startedAt) * 60 / Math.max(state.pkMinuteMs, 1));
        JsonObject out = Json.obj("gameId", g.id, "roomId", g.roomId, "status", g.status, "giftId", g.giftId, "type", g.type,
                "playingSeconds", playing, "gameTotalSeconds", g.seconds, "createTime", g.createTime, "giftCondition", 0);
        out.add("starter", player(state, g, g.starter));
        g.seats.get(BRAVO).values().stream().findFirst().ifPresent(uid -> out.add("accepter", player(state, g, uid)));
        out.add("alphaCamp", camp(state, g, ALPHA));
        out.add("bravoCamp", camp(state, g, BRAVO));
        return out;
    }
}
