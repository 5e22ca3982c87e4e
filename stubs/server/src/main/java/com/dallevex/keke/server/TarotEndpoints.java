package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A room's tarot game: users take its nine seats, each paying the entry; the room's owner starts
 * it; every round (on the server's clock) one live player, drawn at random, is revealed and out,
 * until one is left, who wins all the entries. Each change is pushed to the room (NotifyIds.TAROT).
 */
public final class TarotEndpoints implements LocalServer.Endpoints {
    static final int CREATED = 1, PLAYING = 2, END = 3, SEATS = 9;
    public static final long ENTRY = 100;

    /** The time between rounds, shorter in tests. */
    public volatile long roundMs = 3000;
    /** Draws the player revealed in a round (a test may seed it). */
    public Random random = new Random();
    private final Map<Long, Game> games = new HashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tarot-clock");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1;
    private LocalServer server;

    static final class Player {
        long uid;
        int seat;
        boolean alive = true;
    }

    static final class Game {
        long gameId, roomId;
        int state = CREATED, round;
        final List<Player> players = new ArrayList<>();
        Player winner;
        ScheduledFuture<?> rounds;
    }

    @Override
    public void register(LocalServer server) {
        this.server = server;
        server.route("/activity/tarot/info", call -> {
            call.uid();
            return view(call.state, game(call.requireLong("roomId")));
        });
        server.route("/activity/tarot/join", call -> join(call));
        server.route("/activity/tarot/start", call -> start(call));
    }

    private synchronized Game game(long roomId) {
        Game game = games.get(roomId);
        if (game == null) {
            game = new Game();
            game.gameId = nextId++;
            game.roomId = roomId;
            games.put(roomId, game);
        }
        return game;
    }

    private synchronized JsonObject join(Call call) {
        long uid = call.uid();
        State.Room room = ChatEndpoints.member(call, uid);
        Game game = games.get(room.roomId);
        if (game != null && game.state == END) {
            games.remove(room.roomId);
        }
        game = game(room.roomId);
        int seat = call.getInt("seat", 0);
        if (game.state != CREATED) {
            throw new ApiError(400, "the game has started");
        }
        for (Player p : game.players) {
            if (p.uid == uid || p.seat == seat) {
                throw new ApiError(400, p.uid == uid ? "already in the game" : "this seat is taken");
            }
        }
        if (seat < 1 || seat > SEATS) {
            throw new ApiError(400, "no such seat");
        }
        call.state.debit(uid, ENTRY);
        Player player = new Player();
        player.uid = uid;
        player.seat = seat;
        game.players.add(player);
        notifyRoom(call.state, game, null);
        return view(call.state, game);
    }

    private synchronized JsonObject start(Call call) {
        long uid = call.uid();
        State.Room room = ChatEndpoints.member(call, uid);
        Game game = game(room.roomId);
        if (uid != room.owner) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "only the owner starts the game");
        }
        if (game.state != CREATED || game.players.size() < 2) {
            throw new ApiError(400, "at least two players");
        }
        game.state = PLAYING;
        notifyRoom(call.state, game, null);
        game.rounds = clock.scheduleAtFixedRate(() -> round(call.state, game), roundMs, roundMs, TimeUnit.MILLISECONDS);
        return view(call.state, game);
    }

    /** Reveals one live player; the last one left wins the entries. */
    private synchronized void round(State state, Game game) {
        List<Player> alive = new ArrayList<>();
        for (Player p : game.players) {
            if (p.alive) {
                alive.add(p);
            }
        }
        Player out = alive.get(random.nextInt(alive.size()));
        out.alive = false;
        alive.remove(out);
        game.round++;
        if (alive.size() == 1) {
            game.state = END;
            game.winner = alive.get(0);
            game.rounds.cancel(false);
            state.credit(game.winner.uid, ENTRY * game.players.size());
        }
        notifyRoom(state, game, out);
    }

    private static JsonObject player(State state, Player p) {
        State.User user = state.user(p.uid);
        return Json.obj("uid", p.uid, "mmId", user.mmId, "nickname", user.nick, "avatar", user.avatar,
                "seat", p.seat, "alive", p.alive, "displayGiftId", 1);
    }

    private static JsonObject view(State state, Game game) {
        JsonArray players = new JsonArray();
        for (Player p : game.players) {
            players.add(player(state, p));
        }
        JsonObject view = Json.obj("roomId", game.roomId, "gameId", game.gameId, "state", game.state,
                "players", players, "maxPlayer", SEATS, "round", game.round, "enabled", true);
        if (game.winner != null) {
            view.add("winner", player(state, game.winner));
        }
        return view;
    }

    private void notifyRoom(State state, Game game, Player revealed) {
        JsonObject notify = Json.obj("info", view(state, game));
        if (revealed != null) {
            notify.add("revealed", player(state, revealed));
        }
        server.push.toRoom(game.roomId, NotifyIds.TAROT, notify);
    }
}
