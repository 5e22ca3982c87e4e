package com.dallevex.keke.server;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The server's memory: users, rooms with their seats and members, sessions, configuration. */
public final class State {

    public static final class User {
        public long uid;
        public int mmId;
        public String nick;
        public String avatar = "";
        public int gender;
        public String country;
        public String phone;
        public String password;
        public String openId;
        public int richLevel;
        public int charmLevel;
        /** The aristocracy level; 0 for none (the room's lock, background and sub-room need one). */
        public int aristocracyLevel;
        /** Gold coins: what purchases and bets take. */
        public long gold;
        /** Recharged in the current reward period (the cumulative-recharge rewards read it). */
        public long recharged;
        /** Banned until this time (seconds); 0 when not banned. */
        public long bannedUntil;
        /** Made at its first login and not yet registered with a profile. */
        public boolean fresh;
        /** The new-user reward: 0 none, 1 earned and not drawn, 2 drawn; its drawn slot and end (seconds). */
        public int rewardStatus;
        public int rewardIndex;
        public long rewardEnd;
        /** An official host, who takes 1v1 calls (see {@link Host}). */
        public boolean officialHost;
        /** Birthday as yyyyMMdd. */
        public int birthday;
        /** Rated the app (the rating reward is paid once). */
        public boolean rated;
        /** Fans counted when the user last looked at the counts (the rest are new). */
        public int fansSeen;
        /** Relations: the users this one follows and has blacklisted; the couple (0 none) and its heart value. */
        public final Set<Long> follows = new LinkedHashSet<>();
        public final Set<Long> blacklist = new LinkedHashSet<>();
        public long couple;
        public long coupleValue;
        /** Pushes when a followed user opens a room. */
        public boolean followJoin = true;
        public List<Skill> skills = new ArrayList<>();
        /** Mounts: equipId, name, days (left), effectUrl. */
        public List<JsonObject> garage = new ArrayList<>();
    }

    /** An event on the Party tab: 1 published by a user, 2 official; status 1 on, 2 cancelled by its user, 3 by the staff. */
    public static final class Activity {
        public long activityId;
        public int activityType;
        public String topic;
        public String activityImgUrl = "";
        /** Seconds. */
        public long startTime;
        public long createTime;
        public String description = "";
        public String jumpUrl = "";
        public long roomId;
        public long owner;
        public int status = 1;
        public List<Integer> requireIds = new ArrayList<>();
        public boolean callFans;
        /** The users enrolled; a cancelled event stays on their list until they confirm its notice. */
        public final Set<Long> enrolled = new LinkedHashSet<>();
    }

    /** An official host's 1v1 service: price a minute (from the allowed prices), orders on or off, the orders taken. */
    public static final class Host {
        public long uid;
        public long price;
        public List<Long> priceList = new ArrayList<>();
        public boolean canUpdatePrice = true;
        public boolean orderSwitch;
        public boolean online;
        public String voiceUrl = "";
        public int voiceDuration;
        public String avgScore = "";
        public List<Order> orders = new ArrayList<>();
    }

    /** A call a host took: the caller, when (seconds), how long (seconds), price and diamonds earned. */
    public static final class Order {
        public long visitId;
        public long startTime;
        public int orderDuration;
        public int price;
        public int diamondAmount;
        public int settlementStatus = 1;
    }

    /** A host skill: its name and the gift it asks for. */
    public static final class Skill {
        public long skillId;
        public String name;
        public long giftId;
    }

    public static final class Seat {
        public int id;
        /** 0 when empty. */
        public long uid;
        /** 0 the seat may speak, 1 the owner muted it. */
        public int mic;
        /** 0 open, 1 locked. */
        public int lock;
        public int music;
    }

    public static final class Room {
        public long roomId;
        public long owner;
        public String name;
        public String cover = "";
        /** The room screen's background, set apart from the cover. */
        public String background = "";
        public String notice = "";
        /** The room's description. */
        public String content = "";
        public String country;
        public int type;
        /** 2 a personal room, 3 a team room. */
        public int template;
        public int seatCount;
        public String password = "";
        /** The sub-room switch: 1 open, 2 closed, 0 never set. */
        public int subState;
        /** The sound quality: 10 high, 1 data saver, else standard. */
        public int musicTimbre;
        /** The chat switch: 1 closed (only the room's owner and admins send), 0 open. */
        public int chatDisabled;
        /** Admins: they manage seats, mics and members as the owner does. */
        public List<Long> admins = new ArrayList<>();
        /** The seats show their users' likes (as seeded: nothing gives one yet), which the owner or admins clear. */
        public boolean likeFeatureEnabled;
        public Map<Long, Long> likes = new LinkedHashMap<>();
        transient List<Seat> seats;
        final transient Set<Long> members = new LinkedHashSet<>();
        /** When each member was last heard from (entering or a heartbeat). */
        final transient Map<Long, Long> heard = new ConcurrentHashMap<>();
        /** When each member came in (the online-time tasks count from it). */
        final transient Map<Long, Long> entered = new ConcurrentHashMap<>();

        public List<Seat> seats() {
            if (seats == null) {
                seats = new ArrayList<>();
                for (int i = 0; i < seatCount; i++) {
                    Seat s = new Seat();
                    s.id = i;
                    seats.add(s);
                }
            }
            return seats;
        }

        public Seat seatOf(long uid) {
            for (Seat s : seats()) {
                if (s.uid == uid) {
                    return s;
                }
            }
            return null;
        }

        public Set<Long> members() {
            return members;
        }

        public boolean manages(long uid) {
            return uid == owner || admins.contains(uid);
        }
    }

    static final class Seed {
        List<User> users;
        List<Room> rooms;
        List<Activity> activities;
        List<Host> hosts;
        JsonObject config;
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Room> rooms = new LinkedHashMap<>();
    public final List<Activity> activities = new ArrayList<>();
    public final Map<Long, Host> hosts = new LinkedHashMap<>();
    /** Gift and game configuration, as seeded: each feature reads its own part. */
    public final JsonObject config;
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** A member not heard from for this long is let go at the room's next heartbeat. */
    public volatile long memberIdleMs = 90_000;
    /** How long a minute of a PK lasts (a test may shorten it). */
    public volatile long pkMinuteMs = 60_000;
    /** The client error reports received (/support/report/clientError), oldest first. */
    public final List<JsonObject> clientErrors = new ArrayList<>();
    /** The network trace lines received (/support/report/traceInfo), oldest first. */
    public final List<String> traceLines = new ArrayList<>();
    /** SMS codes sent and not yet used, by phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Feedback and reports (accusations) received, oldest first. */
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final List<JsonObject> accusations = new ArrayList<>();
    /** Private chat sessions, by the pair of users ("small:large"). */
    public final Map<String, Long> chatSessions = new LinkedHashMap<>();
    public long nextSkillId = 100;
    private long nextUid;

    private State(Seed seed) {
        for (User u : seed.users) {
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, u.uid + 1);
        }
        for (Room r : seed.rooms) {
            rooms.put(r.roomId, r);
        }
        activities.addAll(seed.activities);
        for (Host h : seed.hosts) {
            hosts.put(h.uid, h);
        }
        config = seed.config;
    }

    static State seed() {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new State(Json.GSON.fromJson(in, new TypeToken<Seed>() {}.getType()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized User user(long uid) {
        User u = users.get(uid);
        if (u == null) {
            throw new ApiError(404, "no such user: " + uid);
        }
        return u;
    }

    public synchronized User userByPhone(String phone) {
        return users.values().stream().filter(u -> phone != null && phone.equals(u.phone)).findFirst().orElse(null);
    }

    /** The user signed in with a third party's id; a new one is made the first time. */
    public synchronized User userByOpenId(String openId, String nick) {
        for (User u : users.values()) {
            if (openId.equals(u.openId)) {
                return u;
            }
        }
        User u = newUser(nick);
        u.openId = openId;
        return u;
    }

    /** The user with this phone; a new one is made the first time. */
    public synchronized User userByPhoneOrNew(String phone) {
        User u = userByPhone(phone);
        if (u == null) {
            u = newUser(null);
            u.phone = phone;
        }
        return u;
    }

    private User newUser(String nick) {
        User u = new User();
        u.uid = nextUid++;
        u.mmId = (int) (u.uid + 90000);
        u.nick = nick == null || nick.isEmpty() ? "User" + u.mmId : nick;
        u.fresh = true;
        users.put(u.uid, u);
        return u;
    }

    /** The room the user owns, or null. */
    public synchronized Room ownRoom(long uid) {
        return rooms.values().stream().filter(r -> r.owner == uid).findFirst().orElse(null);
    }

    public String login(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    public void logout(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    public Long uidOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized Room room(long roomId) {
        Room r = rooms.get(roomId);
        if (r == null) {
            throw new ApiError(404, "no such room: " + roomId);
        }
        return r;
    }

    /** The room the user is in, or null. */
    public synchronized Room roomOf(long uid) {
        for (Room r : rooms.values()) {
            if (r.members.contains(uid)) {
                return r;
            }
        }
        return null;
    }

    /** Takes gold from the user's wallet; code 11000 when it holds too little. */
    public synchronized long debit(long uid, long amount) {
        User u = user(uid);
        if (amount < 0 || u.gold < amount) {
            throw new ApiError(ApiError.NOT_ENOUGH_GOLD, "not enough gold");
        }
        u.gold -= amount;
        record(uid, 2, amount, "Spent", "gold");
        return u.gold;
    }

    /** The broadcasts told to the rooms, newest first (the broadcast page lists them). */
    public final List<JsonObject> broadcasts = new ArrayList<>();

    /** Keeps a broadcast of what the user did (its type one of the app's Broadcast.TYPE_...). */
    public synchronized void broadcast(long uid, int type, String content) {
        broadcasts.add(0, Json.obj("type", type, "uid", uid, "nickname", user(uid).nick, "avatar", user(uid).avatar,
                "content", content, "createTime", System.currentTimeMillis()));
    }

    /** Users whose month card is open (bought this month). */
    public final Set<Long> monthCards = ConcurrentHashMap.newKeySet();

    /** Each user's wallet records, oldest first: oper 1 added / 2 taken, value, time, subject, type. */
    public final Map<Long, List<JsonObject>> walletRecords = new ConcurrentHashMap<>();

    public synchronized void record(long uid, int oper, long value, String subject, String type) {
        walletRecords.computeIfAbsent(uid, k -> new ArrayList<>()).add(Json.obj("oper", oper, "value", value,
                "createTime", System.currentTimeMillis(), "subject", subject, "type", type));
    }

    public Set<Long> following(long uid) {
        return user(uid).follows;
    }

    public synchronized Activity activity(long id) {
        return activities.stream().filter(a -> a.activityId == id).findFirst()
                .orElseThrow(() -> new ApiError(404, "no such event: " + id));
    }

    public synchronized Host host(long uid) {
        Host h = hosts.get(uid);
        if (h == null) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "not a host");
        }
        return h;
    }

    public synchronized long credit(long uid, long amount) {
        return credit(uid, amount, "Received", "gold");
    }

    public synchronized long credit(long uid, long amount, String subject, String type) {
        record(uid, 1, amount, subject, type);
        return user(uid).gold += amount;
    }
}
