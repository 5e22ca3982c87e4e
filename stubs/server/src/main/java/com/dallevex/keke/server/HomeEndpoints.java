package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The home screen's lists, made from the rooms as they are now: the groups of rooms (Hot: most
 * people first; New: newest first), the rooms of a country, the users recommended (room owners),
 * the banner, the Explore games (open by the hour) and the rankings (by level).
 */
final class HomeEndpoints implements LocalServer.Endpoints {
    /** Rooms of a group shown on the home list before its "more". */
    static final int GROUP_PREVIEW = 4;

    @Override
    public void register(LocalServer server) {
        server.route("/room/home/list", call -> {
            JsonArray groups = new JsonArray();
            int groupType = call.getInt("groupType", 0);
            int page = Math.max(call.getInt("page", 1), 1);
            int size = call.getInt("size", 20);
            for (JsonElement e : call.state.config.getAsJsonArray("homeGroups")) {
                JsonObject group = e.getAsJsonObject();
                int type = group.get("type").getAsInt();
                if (groupType != 0 && groupType != type) {
                    continue;
                }
                List<State.Room> rooms = group(call.state, type);
                List<State.Room> shown = groupType != 0 ? page(rooms, page, size) : page(rooms, 1, GROUP_PREVIEW);
                groups.add(Json.obj("groupName", group.get("name").getAsString(), "groupIcon", "", "type", type,
                        "enableLoad", rooms.size() > GROUP_PREVIEW, "rooms", items(shown)));
            }
            return groups;
        });
        server.route("/room/country/list", call -> {
            String country = call.getString("countryCode", null);
            if (country == null || country.isEmpty()) {
                country = call.user().country;
            }
            String code = country;
            List<State.Room> rooms = call.state.rooms.values().stream().filter(r -> code.equals(r.country))
                    .sorted(Comparator.comparingInt((State.Room r) -> -r.members().size())).collect(Collectors.toList());
            JsonArray list = new JsonArray();
            list.add(Json.obj("countryCode", code, "rooms",
                    items(page(rooms, Math.max(call.getInt("page", 1), 1), call.getInt("size", 20)))));
            return list;
        });
        server.route("/home/country/list", call -> call.state.config.getAsJsonArray("countries"));
        server.route("/home/banner", call -> Json.obj("bannerList", call.state.config.getAsJsonArray("banners")));
        server.route("/home/topRec/list", call -> {
            long me = call.uid();
            JsonArray list = new JsonArray();
            for (State.Room r : call.state.rooms.values()) {
                if (r.owner == me) {
                    continue;
                }
                State.User owner = call.state.user(r.owner);
                list.add(Json.obj("roomId", r.roomId, "followed", call.state.following(me).contains(owner.uid),
                        "showWave", r.members().contains(owner.uid),
                        "user", Json.obj("userid", owner.uid, "nick", owner.nick, "avatar", owner.avatar)));
            }
            return list;
        });
        server.route("/home/guide/recommend", call -> {
            long me = call.uid();
            State.Room room = call.state.rooms.values().stream().filter(r -> r.owner != me && r.members().contains(r.owner))
                    .max(Comparator.comparingInt(r -> r.members().size())).orElse(null);
            if (room == null) {
                return Json.obj("valid", false);
            }
            State.User owner = call.state.user(room.owner);
            return Json.obj("valid", true, "info", Json.obj("uid", owner.uid, "nickname", owner.nick, "avatar", owner.avatar,
                    "gender", owner.gender, "birthday", owner.birthday, "welcomeMsg", room.notice, "currentRoomId", room.roomId));
        });
        server.route("/explore/game/list", call -> call.state.config.getAsJsonArray("exploreGames"));
        server.route("/explore/game/alive", call -> {
            int gameType = (int) call.requireLong("gameType");
            for (JsonElement e : call.state.config.getAsJsonArray("exploreGames")) {
                JsonObject game = e.getAsJsonObject();
                if (game.get("gameType").getAsInt() == gameType) {
                    int start = game.get("startTime").getAsInt();
                    int end = game.get("endTime").getAsInt();
                    int hour = LocalTime.now().getHour();
                    return Json.obj("alive", start == end || (hour >= start && hour < end));
                }
            }
            throw new ApiError(404, "no such game: " + gameType);
        });
        // The room where the most people play the wheel or Big Winner: the fullest one.
        server.route("/explore/luckyWheel/room", call -> Json.obj("roomId", fullest(call.state)));
        server.route("/explore/bigWinner/room", call -> Json.obj("roomId", fullest(call.state)));
        server.route("/room/rank/list", call -> {
            JsonArray list = new JsonArray();
            list.add(rank(call.state, 1, "Wealth", Comparator.comparingInt(u -> -u.richLevel)));
            list.add(rank(call.state, 2, "Charm", Comparator.comparingInt(u -> -u.charmLevel)));
            return list;
        });
    }

    private static List<State.Room> group(State state, int type) {
        Comparator<State.Room> order = type == 2 ? Comparator.comparingLong((State.Room r) -> -r.roomId)
                : Comparator.comparingInt((State.Room r) -> -r.members().size()).thenComparingLong(r -> r.roomId);
        return state.rooms.values().stream().sorted(order).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        return all.stream().skip((long) (page - 1) * size).limit(size).collect(Collectors.toList());
    }

    private static JsonArray items(List<State.Room> rooms) {
        JsonArray items = new JsonArray();
        rooms.forEach(r -> items.add(Views.roomItem(r)));
        return items;
    }

    private static Long fullest(State state) {
        return state.rooms.values().stream().max(Comparator.comparingInt(r -> r.members().size())).map(r -> r.roomId).orElse(null);
    }

    private static JsonObject rank(State state, int type, String name, Comparator<State.User> order) {
        JsonArray users = new JsonArray();
        state.users.values().stream().filter(u -> !u.fresh).sorted(order).limit(3).forEach(u ->
                users.add(Json.obj("uid", u.uid, "nickname", u.nick, "headPortrait", u.avatar)));
        return Json.obj("type", type, "styleType", 1, "name", name, "users", users);
    }
}
