package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The Party tab: events (official ones and those users publish; enrolling, cancelling, the
 * cancelled notice; an event has started once its start time is past) and the 1v1 hosts (the list
 * of those taking orders, a host's own price, order switch, orders and income).
 */
final class LiveEndpoints implements LocalServer.Endpoints {
    /** The order switch is refused: the host has no price yet, or is in a room. */
    static final int NO_PRICE = 12009;
    static final int IN_ROOM = 12010;
    static final int MAX_TEXT = 100;
    static final int MAX_REQUIREMENTS = 3;

    @Override
    public void register(LocalServer server) {
        server.route("/activity/config", call -> Json.obj(
                "topicList", call.state.config.getAsJsonArray("activityTopics"),
                "requireList", call.state.config.getAsJsonArray("activityRequires")));
        server.route("/activity/official/list", call -> list(call, a -> a.activityType == 2 && a.status == 1));
        server.route("/activity/recommend", call -> list(call, a -> a.activityType == 1 && a.status == 1));
        server.route("/activity/my/registered", call -> {
            long me = call.uid();
            JsonArray items = new JsonArray();
            call.state.activities.stream().filter(a -> a.enrolled.contains(me))
                    .sorted(Comparator.comparingLong(a -> a.startTime)).forEach(a -> items.add(item(call, a)));
            return items;
        });
        server.route("/activity/reg", call -> {
            State.Activity a = call.state.activity(call.requireLong("activityId"));
            if (a.status != 1) {
                throw new ApiError(400, "the event was cancelled");
            }
            a.enrolled.add(call.uid());
            return "";
        });
        server.route("/activity/cancel/reg", call -> {
            call.state.activity(call.requireLong("activityId")).enrolled.remove(call.uid());
            return "";
        });
        // The user has seen that an event they enrolled in was cancelled: it leaves their list.
        server.route("/activity/confirm/cancel", call -> {
            State.Activity a = call.state.activity(call.requireLong("activityId"));
            if (a.status == 1) {
                throw new ApiError(400, "the event was not cancelled");
            }
            a.enrolled.remove(call.uid());
            return "";
        });
        server.route("/activity/publish", call -> {
            long me = call.uid();
            JsonObject topic = find(call.state.config.getAsJsonArray("activityTopics"), "topicId", call.getInt("topicId", -1));
            if (topic == null) {
                throw new ApiError(400, "choose a topic");
            }
            long time = call.requireLong("time");
            if (time * 1000 <= System.currentTimeMillis()) {
                throw new ApiError(400, "the start time has passed");
            }
            String text = call.getString("text", "");
            if (text.length() > MAX_TEXT) {
                throw new ApiError(400, "the description is too long");
            }
            JsonArray reqs = call.params.getAsJsonArray("reqIds");
            if (reqs != null && reqs.size() > MAX_REQUIREMENTS) {
                throw new ApiError(400, "at most 3 requirements");
            }
            State.Room room = call.state.ownRoom(me);
            if (room == null) {
                throw new ApiError(400, "open your room first");
            }
            State.Activity a = new State.Activity();
            a.activityId = call.state.activities.stream().mapToLong(x -> x.activityId).max().orElse(0) + 1;
            a.activityType = 1;
            a.topic = topic.get("topic").getAsString();
            a.startTime = time;
            a.createTime = System.currentTimeMillis() / 1000;
            a.description = text;
            a.roomId = room.roomId;
            a.owner = me;
            a.callFans = call.params.has("callFans") && call.params.get("callFans").getAsBoolean();
            if (reqs != null) {
                for (JsonElement r : reqs) {
                    a.requireIds.add(r.getAsInt());
                }
            }
            a.enrolled.add(me);
            call.state.activities.add(a);
            return "";
        });

        server.route("/host/single/list", call -> {
            List<State.Host> hosts = call.state.hosts.values().stream().filter(h -> h.orderSwitch)
                    .sorted(Comparator.comparing((State.Host h) -> !h.online).thenComparingLong(h -> h.uid))
                    .collect(Collectors.toList());
            JsonArray items = new JsonArray();
            for (State.Host h : HomeEndpoints.page(hosts, Math.max(call.getInt("page", 1), 1), call.getInt("size", 20))) {
                State.User u = call.state.user(h.uid);
                items.add(Json.obj("uid", u.uid, "nick", u.nick, "avatar", u.avatar, "country", u.country,
                        "avgScore", h.avgScore, "price", h.price, "birthday", u.birthday, "gender", u.gender,
                        "online", h.online, "photos", new JsonArray(), "voiceDuration", h.voiceDuration, "voiceUrl", h.voiceUrl));
            }
            return items;
        });
        server.route("/host/price/config", call -> {
            State.Host h = call.state.host(call.uid());
            return Json.obj("price", h.price, "priceList", h.priceList, "canUpdatePrice", h.canUpdatePrice, "orderSwitch", h.orderSwitch);
        });
        server.route("/host/price/update", call -> {
            State.Host h = call.state.host(call.uid());
            long price = call.requireLong("price");
            if (!h.canUpdatePrice) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "the price can't be changed");
            }
            if (!h.priceList.contains(price)) {
                throw new ApiError(400, "no such price");
            }
            h.price = price;
            return "";
        });
        server.route("/host/order/switch", call -> {
            long me = call.uid();
            State.Host h = call.state.host(me);
            boolean on = call.params.get("on").getAsBoolean();
            if (on && h.price <= 0) {
                throw new ApiError(NO_PRICE, "set your price first");
            }
            if (on && call.state.roomOf(me) != null) {
                throw new ApiError(IN_ROOM, "leave the room to take orders");
            }
            h.orderSwitch = on;
            return "";
        });
        server.route("/host/order/list", call -> {
            State.Host h = call.state.host(call.uid());
            String date = call.getString("date", "");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            List<State.Order> orders = h.orders.stream().filter(o -> day.format(new Date(o.startTime * 1000)).equals(date))
                    .sorted(Comparator.comparingLong((State.Order o) -> -o.startTime)).collect(Collectors.toList());
            JsonArray items = new JsonArray();
            for (State.Order o : HomeEndpoints.page(orders, Math.max(call.getInt("page", 1), 1), call.getInt("size", 20))) {
                State.User visitor = call.state.user(o.visitId);
                items.add(Json.obj("avatar", visitor.avatar, "nick", visitor.nick, "price", o.price, "orderDuration", o.orderDuration,
                        "diamondAmount", o.diamondAmount, "settlementStatus", o.settlementStatus, "visitId", o.visitId, "startTime", o.startTime));
            }
            return items;
        });
        server.route("/host/income", call -> {
            State.Host h = call.state.host(call.uid());
            Calendar week = Calendar.getInstance();
            week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
            week.set(Calendar.HOUR_OF_DAY, 0);
            week.set(Calendar.MINUTE, 0);
            week.set(Calendar.SECOND, 0);
            long thisWeek = week.getTimeInMillis() / 1000;
            long lastWeek = thisWeek - 7 * 24 * 3600;
            Calendar month = (Calendar) week.clone();
            month.setTimeInMillis(System.currentTimeMillis());
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.set(Calendar.HOUR_OF_DAY, 0);
            month.set(Calendar.MINUTE, 0);
            month.set(Calendar.SECOND, 0);
            long thisMonth = month.getTimeInMillis() / 1000;
            return Json.obj("thisWeek", sum(h, thisWeek, Long.MAX_VALUE), "lastWeek", sum(h, lastWeek, thisWeek),
                    "thisMonth", sum(h, thisMonth, Long.MAX_VALUE), "avgScore", h.avgScore);
        });
    }

    private static int sum(State.Host h, long from, long to) {
        return h.orders.stream().filter(o -> o.startTime >= from && o.startTime < to).mapToInt(o -> o.diamondAmount).sum();
    }

    private static JsonArray list(Call call, Predicate<State.Activity> which) {
        List<State.Activity> found = call.state.activities.stream().filter(which)
                .sorted(Comparator.comparingLong(a -> a.startTime)).collect(Collectors.toList());
        JsonArray items = new JsonArray();
        HomeEndpoints.page(found, Math.max(call.getInt("page", 1), 1), call.getInt("size", 20)).forEach(a -> items.add(item(call, a)));
        return items;
    }

    /** net/model/live ActivityItem */
    private static JsonObject item(Call call, State.Activity a) {
        State.User u = call.state.user(a.owner);
        JsonArray requires = new JsonArray();
        for (int id : a.requireIds) {
            JsonObject r = find(call.state.config.getAsJsonArray("activityRequires"), "requireId", id);
            if (r != null) {
                requires.add(r);
            }
        }
        return Json.obj("activityId", a.activityId, "activityType", a.activityType, "topic", a.topic,
                "activityImgUrl", a.activityImgUrl, "startTime", a.startTime, "description", a.description,
                "jumpUrl", a.jumpUrl, "roomId", a.roomId, "totalJoin", a.enrolled.size(), "status", a.status,
                "started", a.status == 1 && a.startTime * 1000 <= System.currentTimeMillis(),
                "user", Json.obj("uid", u.uid, "avatar", u.avatar, "nick", u.nick, "gender", u.gender,
                        "richLevel", u.richLevel, "charmLevel", u.charmLevel),
                "requireList", requires, "createTime", a.createTime, "joined", a.enrolled.contains(call.uid()));
    }

    private static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
