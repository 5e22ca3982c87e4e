package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

/**
 * A plain stand-in for the Ludo game's server (a game's server is not rebuilt). A user in a room
 * creates a table at an entry of gold (the starter, seated in camp 1); others take camps 2..4,
 * paying the entry; the starter kicks or closes (entries back), a player exits (entry back). Once
 * started with two players at least, the server plays for every player (all are hosted): it asks
 * the player on turn to shake, rolls 1..6, moves the first piece that can move and pushes each
 * step to the room. A piece leaves the yard on a 6, runs 56 steps (a shared loop of 52 squares,
 * then its own home column; row = steps gone, column = camp, 0 in the yard), sends home another
 * camp's piece it lands on in the loop, and a 6 gives the turn again. The first player home with
 * all four pieces wins the pot; the table is then gone from the room.
 */
public final class LudoEndpoints implements LocalServer.Endpoints {
    static final int WAIT = 1;
    static final int SHAKE = 2;
    static final int SELECT_MOVE = 3;
    static final int END = 4;
    static final int NONE = 5;
    static final int HOME = 56;
    static final int[] GOLD = {100, 500, 1000};

    /** The die, 1..6. */
    public IntSupplier dice;
    /** The pause between two steps of a game. */
    public long stepMillis = 600;

    private static final class Game {
        long gameId;
        long roomId;
        long starterUid;
        int amount;
        int state = WAIT;
        int dice;
        int step;
        long roundUid;
        /** camp -> player. */
        final Map<Integer, Player> players = new LinkedHashMap<>();
    }

    private static final class Player {
        long uid;
        int camp;
        int rank;
        int winGold;
        final int[] pieces = new int[4];
    }

    private LocalServer server;
    private final Map<Long, Game> games = new LinkedHashMap<>();
    /** day -> uid -> gold won that day. */
    private final Map<LocalDate, Map<Long, Long>> won = new LinkedHashMap<>();
    private long nextId = 1;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ludo");
        t.setDaemon(true);
        return t;
    });

    LudoEndpoints() {
        Random random = new Random();
        dice = () -> 1 + random.nextInt(6);
    }

    @Override
    public void register(LocalServer server) {
        this.server = server;
        server.route("/activity/game/ludo/info", call -> info(call, room(call).roomId));
        server.route("/activity/game/ludo/create", call -> {
            synchronized (this) {
                State.Room room = room(call);
                if (games.containsKey(room.roomId)) {
                    throw new ApiError(ApiError.SHOW_MESSAGE, "a game is open");
                }
                int amount = call.getInt("amount", GOLD[0]);
                call.state.debit(call.uid(), amount);
                Game g = new Game();
                g.gameId = nextId++;
                g.roomId = room.roomId;
                g.starterUid = call.uid();
                g.amount = amount;
                g.players.put(1, player(call.uid(), 1));
                games.put(room.roomId, g);
                return pushPlayers(call, g, 1, call.uid());
            }
        });
        server.route("/activity/game/ludo/join", call -> {
            synchronized (this) {
                Game g = waiting(call);
                int camp = call.getInt("camp", 0);
                if (camp < 1 || camp > 4 || g.players.containsKey(camp) || seat(g, call.uid()) != null) {
                    throw new ApiError(ApiError.SHOW_MESSAGE, "the seat is taken");
                }
                call.state.debit(call.uid(), g.amount);
                g.players.put(camp, player(call.uid(), camp));
                return pushPlayers(call, g, 1, call.uid());
            }
        });
        server.route("/activity/game/ludo/kick", call -> {
            synchronized (this) {
                Game g = waiting(call);
                State.Room room = call.state.room(g.roomId);
                if (call.uid() != g.starterUid && call.uid() != room.owner && !room.admins.contains(call.uid())) {
                    throw new ApiError(ApiError.PERMISSION_DENIED, "only the starter or the room's managers");
                }
                long uid = call.requireLong("uid");
                leave(call, g, uid);
                return pushPlayers(call, g, 2, uid);
            }
        });
        server.route("/activity/game/ludo/exit", call -> {
            synchronized (this) {
                Game g = waiting(call);
                leave(call, g, call.uid());
                return pushPlayers(call, g, 3, call.uid());
            }
        });
        server.route("/activity/game/ludo/close", call -> {
            synchronized (this) {
                Game g = waiting(call);
                if (call.uid() != g.starterUid) {
                    throw new ApiError(ApiError.PERMISSION_DENIED, "only the starter");
                }
                g.players.values().forEach(p -> call.state.credit(p.uid, g.amount));
                games.remove(g.roomId);
                g.state = END;
                server.push.toRoom(g.roomId, NotifyIds.LUDO_END, Json.obj("timestamp", now(), "ludoGame", view(call.state, g, call.uid())));
                return info(call, g.roomId);
            }
        });
        server.route("/activity/game/ludo/start", call -> {
            synchronized (this) {
                Game g = waiting(call);
                if (call.uid() != g.starterUid) {
                    throw new ApiError(ApiError.PERMISSION_DENIED, "only the starter");
                }
                if (g.players.size() < 2) {
                    throw new ApiError(ApiError.SHOW_MESSAGE, "two players at least");
                }
                g.state = SHAKE;
                g.roundUid = g.players.values().iterator().next().uid;
                server.push.toRoom(g.roomId, NotifyIds.LUDO_BEGIN, Json.obj("timestamp", now(), "gameId", g.gameId));
                for (Player p : g.players.values()) {
                    server.push.toRoom(g.roomId, NotifyIds.LUDO_AUTO, Json.obj("timestamp", now(), "gameId", g.gameId, "uid", p.uid, "hosting", true));
                }
                next(g, this::shake);
                return view(call.state, g, call.uid());
            }
        });
        server.route("/activity/game/ludo/square/hot", call -> {
            synchronized (this) {
                JsonArray list = new JsonArray();
                for (Game g : games.values()) {
                    State.Room room = call.state.room(g.roomId);
                    list.add(Json.obj("roomId", room.roomId, "roomNum", room.roomId, "roomName", room.name,
                            "roomUserNum", room.members.size(), "status", g.state == WAIT ? 1 : 2, "roomCoverUrl", room.cover,
                            "roomCountryIcon", "", "gameId", g.gameId, "golds", g.amount));
                }
                return Json.obj("games", list);
            }
        });
        server.route("/activity/game/ludo/square/rank/daily", call -> {
            synchronized (this) {
                List<Map.Entry<Long, Long>> today = ranked(won.getOrDefault(LocalDate.now(ZoneOffset.UTC), Map.of()));
                JsonArray rank = new JsonArray();
                JsonObject mine = rankItem(call.state.user(call.uid()), 0, 0);
                for (int i = 0; i < today.size(); i++) {
                    JsonObject item = rankItem(call.state.user(today.get(i).getKey()), i + 1, today.get(i).getValue());
                    rank.add(item);
                    if (today.get(i).getKey() == call.uid()) {
                        mine = item;
                    }
                }
                JsonObject info = Json.obj("rule", "Gold won in Ludo today", "item", mine);
                info.add("rank", rank);
                return info;
            }
        });
        server.route("/activity/game/ludo/square/star", call -> {
            synchronized (this) {
                JsonArray days = new JsonArray();
                won.forEach((day, byUser) -> {
                    JsonArray top = new JsonArray();
                    List<Map.Entry<Long, Long>> list = ranked(byUser);
                    for (int i = 0; i < Math.min(3, list.size()); i++) {
                        top.add(rankItem(call.state.user(list.get(i).getKey()), i + 1, list.get(i).getValue()));
                    }
                    JsonObject star = Json.obj("dailySeconds", day.toEpochSecond(java.time.LocalTime.MIN, ZoneOffset.UTC));
                    star.add("rank", top);
                    days.add(star);
                });
                JsonObject info = Json.obj("rule", "The best three players of each day");
                info.add("dailyRank", days);
                return info;
            }
        });
    }

    /** Stops the game clock (with the server). */
    void stop() {
        clock.shutdownNow();
    }

    private static List<Map.Entry<Long, Long>> ranked(Map<Long, Long> byUser) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(byUser.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    private static JsonObject rankItem(State.User u, int rank, long amount) {
        return Json.obj("uid", u.uid, "nick", u.nick, "avatar", u.avatar, "rank", rank, "amount", amount);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static State.Room room(Call call) {
        State.Room room = call.state.roomOf(call.uid());
        if (room == null) {
            throw new ApiError(ApiError.NOT_IN_ROOM, "not in a room");
        }
        return room;
    }

    private Game waiting(Call call) {
        Game g = games.get(room(call).roomId);
        if (g == null || g.state != WAIT) {
            throw new ApiError(ApiError.SHOW_MESSAGE, "no game is waiting");
        }
        return g;
    }

    private static Player player(long uid, int camp) {
        Player p = new Player();
        p.uid = uid;
        p.camp = camp;
        return p;
    }

    private static Integer seat(Game g, long uid) {
        for (Map.Entry<Integer, Player> e : g.players.entrySet()) {
            if (e.getValue().uid == uid) {
                return e.getKey();
            }
        }
        return null;
    }

    private static void leave(Call call, Game g, long uid) {
        Integer camp = seat(g, uid);
        if (camp == null || uid == g.starterUid) {
            throw new ApiError(ApiError.SHOW_MESSAGE, "not a player who may leave");
        }
        g.players.remove(camp);
        call.state.credit(uid, g.amount);
    }

    private Object info(Call call, long roomId) {
        Game g = games.get(roomId);
        if (g != null) {
            return view(call.state, g, call.uid());
        }
        JsonObject none = Json.obj("state", NONE, "open", true, "balance", call.user().gold, "amount", 0, "config", config());
        none.add("seats", Json.GSON.toJsonTree(List.of(1, 2, 3, 4)));
        return none;
    }

    private static JsonObject config() {
        JsonObject config = Json.obj("shakeDiceAnimate", 1000, "waitShakeDice", 5000, "waitSelectMoveChess", 5000,
                "movePreGrid", 200, "eatMovePreGrid", 100, "showResult", 3000, "svgaUrl", "", "ruleUrl", "");
        config.add("goldList", Json.GSON.toJsonTree(GOLD));
        return config;
    }

    private JsonObject pushPlayers(Call call, Game g, int type, long target) {
        server.push.toRoom(g.roomId, NotifyIds.LUDO_PLAYER, Json.obj("timestamp", now(), "type", type,
                "ludoGame", view(call.state, g, 0), "targetUid", target));
        return view(call.state, g, call.uid());
    }

    private JsonObject view(State state, Game g, long me) {
        JsonObject players = new JsonObject();
        g.players.forEach((camp, p) -> {
            State.User u = state.user(p.uid);
            JsonArray chess = new JsonArray();
            for (int i = 0; i < 4; i++) {
                chess.add(piece(p, i));
            }
            JsonObject user = Json.obj("uid", p.uid, "nick", u.nick, "avatar", u.avatar, "camp", camp, "rank", p.rank,
                    "winGold", p.winGold, "hosting", g.state != WAIT);
            user.add("chessList", chess);
            players.add(String.valueOf(camp), user);
        });
        JsonObject view = Json.obj("gameId", g.gameId, "state", g.state, "dice", g.dice, "amount", g.amount,
                "totalAmount", g.amount * g.players.size(), "roundUid", g.roundUid, "starterUid", g.starterUid,
                "open", true, "countDown", 0, "useTicket", false, "config", config());
        if (me > 0) {
            view.addProperty("balance", state.user(me).gold);
        }
        view.add("seats", Json.GSON.toJsonTree(List.of(1, 2, 3, 4)));
        view.add("playerMap", players);
        return view;
    }

    private static JsonObject piece(Player p, int i) {
        return Json.obj("chess", p.camp * 10 + i, "row", p.pieces[i], "column", p.camp);
    }

    private void next(Game g, java.util.function.Consumer<Game> step) {
        clock.schedule(() -> {
            synchronized (this) {
                if (games.get(g.roomId) == g) {
                    step.accept(g);
                }
            }
        }, stepMillis, TimeUnit.MILLISECONDS);
    }

    private void shake(Game g) {
        g.state = SHAKE;
        server.push.toRoom(g.roomId, NotifyIds.LUDO_SHAKE, Json.obj("timestamp", now(), "gameId", g.gameId, "uid", g.roundUid, "hosting", true));
        next(g, this::roll);
    }

    private void roll(Game g) {
        Player p = g.players.get(seat(g, g.roundUid));
        g.dice = dice.getAsInt();
        g.step++;
        g.state = SELECT_MOVE;
        List<Integer> movable = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (p.pieces[i] < HOME && (p.pieces[i] > 0 || g.dice == 6)) {
                movable.add(p.camp * 10 + i);
            }
        }
        server.push.toRoom(g.roomId, NotifyIds.LUDO_RESULT, Json.obj("timestamp", now(), "gameId", g.gameId, "uid", p.uid,
                "gameStep", g.step, "dice", g.dice, "userSelect", false, "canMoveList", movable));
        if (movable.isEmpty()) {
            turn(g, p, false);
        } else {
            next(g, game -> move(game, p, movable.get(0) % 10));
        }
    }

    private void move(Game g, Player p, int i) {
        JsonObject origin = piece(p, i);
        p.pieces[i] = p.pieces[i] == 0 ? 1 : Math.min(HOME, p.pieces[i] + g.dice);
        JsonArray moved = new JsonArray();
        moved.add(piece(p, i));
        if (p.pieces[i] < 52) {
            int square = loop(p.camp, p.pieces[i]);
            for (Player other : g.players.values()) {
                for (int j = 0; other != p && j < 4; j++) {
                    if (other.pieces[j] > 0 && other.pieces[j] < 52 && loop(other.camp, other.pieces[j]) == square) {
                        other.pieces[j] = 0;
                        moved.add(piece(other, j));
                    }
                }
            }
        }
        boolean won = true;
        for (int step : p.pieces) {
            won &= step == HOME;
        }
        JsonObject push = Json.obj("timestamp", now(), "gameId", g.gameId, "gameStep", g.step, "originChess", origin,
                "winPlayer", won ? Json.obj("uid", p.uid, "rank", 1) : null);
        push.add("chessList", moved);
        server.push.toRoom(g.roomId, NotifyIds.LUDO_MOVE, push);
        if (won) {
            end(g, p);
        } else {
            turn(g, p, g.dice == 6);
        }
    }

    /** The square of the shared loop that a camp's piece stands on, 0..51. */
    private static int loop(int camp, int step) {
        return (step - 1 + 13 * (camp - 1)) % 52;
    }

    private void turn(Game g, Player p, boolean again) {
        if (!again) {
            List<Player> order = new ArrayList<>(g.players.values());
            g.roundUid = order.get((order.indexOf(p) + 1) % order.size()).uid;
        }
        next(g, this::shake);
    }

    private void end(Game g, Player winner) {
        State state = server.state;
        int pot = g.amount * g.players.size();
        state.credit(winner.uid, pot, "Ludo", "gold");
        winner.rank = 1;
        winner.winGold = pot - g.amount;
        List<Player> rest = new ArrayList<>(g.players.values());
        rest.remove(winner);
        rest.sort((a, b) -> Integer.compare(sum(b), sum(a)));
        for (int r = 0; r < rest.size(); r++) {
            rest.get(r).rank = r + 2;
            rest.get(r).winGold = -g.amount;
        }
        won.computeIfAbsent(LocalDate.now(ZoneOffset.UTC), d -> new LinkedHashMap<>()).merge(winner.uid, (long) winner.winGold, Long::sum);
        g.state = END;
        games.remove(g.roomId);
        server.push.toRoom(g.roomId, NotifyIds.LUDO_END, Json.obj("timestamp", now(), "ludoGame", view(state, g, 0)));
    }

    private static int sum(Player p) {
        int sum = 0;
        for (int step : p.pieces) {
            sum += step;
        }
        return sum;
    }
}
