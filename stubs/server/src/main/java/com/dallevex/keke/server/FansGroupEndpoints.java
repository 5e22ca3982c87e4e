package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fan groups: each host (a user of the seed's hosts) has one. A user joins it for the gold of a join
 * type, which becomes the member's intimacy (counted for the month and for all time) and the
 * group's; members are ranked by it, groups by their sum. A member may wear one group's medal; the
 * host may rename the group.
 */
final class FansGroupEndpoints implements LocalServer.Endpoints {
    private static final String P = "/activity/fans/group/";

    static final class Member {
        long uid;
        long joinTime;
        long total;
        final Map<String, Long> byMonth = new LinkedHashMap<>();
    }

    static final class Group {
        long host;
        String name;
        final Map<Long, Member> members = new LinkedHashMap<>();

        long intimacy() {
            return members.values().stream().mapToLong(m -> m.total).sum();
        }
    }

    private final Map<Long, Group> groups = new LinkedHashMap<>();
    /** The host whose medal each user wears. */
    private final Map<Long, Long> worn = new LinkedHashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route(P + "config", call -> Json.obj("limitLength", config(call).get("limitLength").getAsInt(),
                "ruleText", config(call).get("ruleText").getAsString()));
        server.route(P + "getInfo", call -> info(call, call.requireLong("tid")));
        server.route(P + "join", call -> {
            long me = call.uid();
            Group g = group(call, call.requireLong("hostUid"));
            if (g.host == me || g.members.containsKey(me)) {
                throw new ApiError(400, g.host == me ? "this is your own fan group" : "already a member");
            }
            int type = call.getInt("joinType", 0);
            JsonObject joinType = null;
            for (JsonElement e : config(call).getAsJsonArray("joinTypes")) {
                if (e.getAsJsonObject().get("joinType").getAsInt() == type) {
                    joinType = e.getAsJsonObject();
                }
            }
            if (joinType == null) {
                throw new ApiError(400, "no such way to join");
            }
            long value = joinType.get("value").getAsLong();
            call.state.debit(me, value);
            Member m = new Member();
            m.uid = me;
            m.joinTime = System.currentTimeMillis() / 1000;
            m.total = value;
            m.byMonth.put(month(), value);
            g.members.put(me, m);
            return Json.obj("gold", call.state.user(me).gold);
        });
        server.route(P + "exit", call -> {
            long me = call.uid();
            long host = call.requireLong("hostUid");
            if (group(call, host).members.remove(me) == null) {
                throw new ApiError(400, "not a member");
            }
            worn.remove(me, host);
            return Json.obj();
        });
        server.route(P + "my", call -> {
            long me = call.uid();
            JsonObject out = Json.obj("hasGroup", !joined(me).isEmpty(), "groupOwner", isHost(call, me));
            if (isHost(call, me)) {
                Group g = group(call, me);
                State.User u = call.state.user(me);
                out.add("groupInfo", Json.obj("name", g.name, "avatar", u.avatar, "hostUid", me,
                        "intimacyValue", g.intimacy(), "gapValue", gap(g), "fansNum", g.members.size(),
                        "rank", rank(g), "fansGroupMedal", medal(g)));
            }
            JsonArray recommend = new JsonArray();
            for (Group g : all(call)) {
                if (g.host != me && !g.members.containsKey(me)) {
                    State.User h = call.state.user(g.host);
                    recommend.add(Json.obj("nick", h.nick, "avatar", h.avatar, "hostUid", g.host, "fansNum", g.members.size()));
                }
            }
            out.add("recommendList", recommend);
            return out;
        });
        server.route(P + "myGroupList", call -> {
            long me = call.uid();
            List<Group> mine = joined(me);
            JsonArray out = new JsonArray();
            for (Group g : page(mine, call)) {
                State.User h = call.state.user(g.host);
                out.add(Json.obj("createTime", g.members.get(me).joinTime, "hostUid", g.host, "nick", h.nick,
                        "avatar", h.avatar, "name", g.name, "fansNum", g.members.size(),
                        "level", level(call, g.members.get(me).total), "wear", Long.valueOf(g.host).equals(worn.get(me)),
                        "fansGroupMedal", medal(g)));
            }
            return out;
        });
        server.route(P + "wearMedal", call -> {
            long me = call.uid();
            long host = call.requireLong("hostUid");
            if (!group(call, host).members.containsKey(me)) {
                throw new ApiError(400, "not a member");
            }
            worn.put(me, host);
            return Json.obj();
        });
        server.route(P + "cancelWearMedal", call -> {
            worn.remove(call.uid(), call.requireLong("hostUid"));
            return Json.obj();
        });
        server.route(P + "updateName", call -> {
            long me = call.uid();
            if (!isHost(call, me)) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "no fan group of yours");
            }
            String name = call.getString("name", "").trim();
            if (name.isEmpty() || name.length() > config(call).get("limitLength").getAsInt()) {
                throw new ApiError(400, "the name needs 1 to " + config(call).get("limitLength").getAsInt() + " characters");
            }
            group(call, me).name = name;
            return Json.obj();
        });
        server.route(P + "memberRankInfo", call -> {
            Group g = group(call, call.requireLong("hostUid"));
            boolean month = call.getInt("type", 1) == 1;
            List<Member> ranked = new ArrayList<>(g.members.values());
            ranked.sort(Comparator.comparingLong((Member m) -> -score(m, month)));
            JsonArray list = new JsonArray();
            for (Member m : page(ranked, call)) {
                list.add(rankUser(call, m, month));
            }
            LocalDate first = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1);
            long end = first.plusMonths(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
            JsonObject out = Json.obj("name", g.name, "banner", "", "rankList", list,
                    "startTime", first.atStartOfDay().toEpochSecond(ZoneOffset.UTC), "endTime", month ? end : 0,
                    "leaveSecond", month ? end - System.currentTimeMillis() / 1000 : 0);
            Member mine = g.members.get(call.uid());
            if (mine != null) {
                JsonObject my = rankUser(call, mine, month);
                my.addProperty("rank", ranked.indexOf(mine) + 1);
                out.add("myRank", my);
            } else {
                // not a member (the host, a visitor): unranked (0); the host's amount is what the members gave
                State.User u = call.state.user(call.uid());
                long amount = g.host == call.uid() ? ranked.stream().mapToLong(m -> score(m, month)).sum() : 0;
                out.add("myRank", Json.obj("uid", u.uid, "nick", u.nick, "avatar", u.avatar, "amount", amount, "rank", 0));
            }
            return out;
        });
    }

    /** The medal of the fan group whose medal the user wears; null when none. */
    JsonObject wornMedal(long uid) {
        Long host = worn.get(uid);
        return host == null ? null : medal(groups.get(host));
    }

    private static JsonObject config(Call call) {
        return call.state.config.getAsJsonObject("fansGroup");
    }

    private static boolean isHost(Call call, long uid) {
        return call.state.hosts.containsKey(uid);
    }

    private Group group(Call call, long host) {
        if (!isHost(call, host)) {
            throw new ApiError(404, "no fan group of " + host);
        }
        return groups.computeIfAbsent(host, h -> {
            Group g = new Group();
            g.host = h;
            g.name = call.state.user(h).nick;
            return g;
        });
    }

    private List<Group> all(Call call) {
        List<Group> all = new ArrayList<>();
        for (long host : call.state.hosts.keySet()) {
            all.add(group(call, host));
        }
        all.sort(Comparator.comparingLong((Group g) -> -g.intimacy()));
        return all;
    }

    private List<Group> joined(long uid) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(uid)) {
                out.add(g);
            }
        }
        return out;
    }

    private int rank(Group g) {
        int rank = 1;
        for (Group o : groups.values()) {
            if (o.intimacy() > g.intimacy()) {
                rank++;
            }
        }
        return rank;
    }

    /** How much intimacy the group lacks to pass the next one above it; 0 at the top. */
    private long gap(Group g) {
        return groups.values().stream().mapToLong(Group::intimacy).filter(v -> v > g.intimacy()).min()
                .orElse(g.intimacy()) - g.intimacy();
    }

    private static JsonObject medal(Group g) {
        return Json.obj("name", g.name, "leftIcon", "", "androidRightIcon", "");
    }

    private static int level(Call call, long intimacy) {
        return (int) (intimacy / config(call).get("levelStep").getAsLong()) + 1;
    }

    private static String month() {
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        return now.getYear() + "-" + now.getMonthValue();
    }

    private static long score(Member m, boolean month) {
        return month ? m.byMonth.getOrDefault(month(), 0L) : m.total;
    }

    private JsonObject rankUser(Call call, Member m, boolean month) {
        State.User u = call.state.user(m.uid);
        return Json.obj("uid", m.uid, "nick", u.nick, "avatar", u.avatar, "amount", score(m, month),
                "level", level(call, m.total));
    }

    private static <T> List<T> page(List<T> all, Call call) {
        int size = call.getInt("pageSize", 20);
        int from = Math.max(call.getInt("page", 1) - 1, 0) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private JsonObject info(Call call, long host) {
        long me = call.uid();
        if (!isHost(call, host)) {
            return Json.obj("authHost", false, "joined", false, "oneself", host == me);
        }
        Group g = group(call, host);
        State.User h = call.state.user(host);
        JsonObject out = Json.obj("authHost", true, "joined", g.members.containsKey(me), "oneself", host == me);
        JsonObject hostInfo = Json.obj("groupName", g.name, "hostAvatar", h.avatar, "hostUid", host,
                "gapValue", gap(g), "groupFansNum", g.members.size(), "groupIntimacyValue", g.intimacy(),
                "groupRank", rank(g), "needGold", config(call).getAsJsonArray("joinTypes").get(0).getAsJsonObject().get("value").getAsInt());
        hostInfo.add("privilegeList", config(call).get("privileges"));
        out.add("fansGroupHostInfo", hostInfo);
        out.add("joinTypeInfos", config(call).get("joinTypes"));
        Member m = g.members.get(me);
        if (m != null) {
            long step = config(call).get("levelStep").getAsLong();
            int level = level(call, m.total);
            List<Member> ranked = new ArrayList<>(g.members.values());
            ranked.sort(Comparator.comparingLong((Member x) -> -x.total));
            JsonObject user = Json.obj("uid", me, "userAvatar", call.state.user(me).avatar, "userLevel", level,
                    "nextLevel", level + 1, "userIntimacyValue", m.total, "nextLevelNeedValue", level * step,
                    "userRank", ranked.indexOf(m) + 1, "fullLevel", false,
                    "fansGroupMemberMedal", Json.obj("name", g.name, "level", level, "leftIcon", "", "androidRightIcon", ""));
            user.add("taskList", new JsonArray());
            out.add("fansGroupUserInfo", user);
        }
        return out;
    }
}
