package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What a room shows over its seats: the room's games (each on or off, from config.roomGames by room
 * id; a room not listed has none), the in-room banners, the activity switches, and the online-time
 * tasks: each tier counts down the seconds the user still has to stay in the room, and is lit
 * (status 1) once the user has stayed that long.
 */
final class RoomOverlayEndpoints implements LocalServer.Endpoints {

    @Override
    public void register(LocalServer server) {
        server.route("/room/game/config", call -> {
            JsonElement games = call.state.config.getAsJsonObject("roomGames").get(String.valueOf(call.requireLong("roomId")));
            return games == null ? new JsonObject() : games;
        });
        server.route("/room/banner/list", call -> Json.obj("list", call.state.config.getAsJsonArray("roomBanners")));
        server.route("/room/activity/config", call -> call.state.config.getAsJsonObject("roomActivity"));
        server.route("/room/config", call -> call.state.config.getAsJsonObject("roomConfig"));
        server.route("/room/prize/config", call -> {
            long uid = call.uid();
            State.Room room = call.state.roomOf(uid);
            Long since = room == null ? null : room.entered.get(uid);
            long online = since == null ? 0 : (System.currentTimeMillis() - since) / 1000;
            JsonArray tiers = new JsonArray();
            for (JsonElement e : call.state.config.getAsJsonArray("onlineTasks")) {
                JsonObject tier = e.getAsJsonObject().deepCopy();
                long left = Math.max(0, tier.get("requiredSeconds").getAsLong() - online);
                tier.addProperty("countDownSeconds", left);
                tier.addProperty("status", left == 0 ? 1 : 0);
                tiers.add(tier);
            }
            return tiers;
        });
    }
}
