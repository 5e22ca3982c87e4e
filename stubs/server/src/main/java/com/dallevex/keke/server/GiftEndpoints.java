package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Gifts: the catalogue (the seed's gifts; those in "giftEffects" have a big animation, an SVGA
 * movie this server hands out), and sending: the price times the count for each receiver is taken
 * from the sender's gold (11000 when it holds too little), then the gift is pushed to the room and
 * a line for each receiver goes into its chat. A gift drawn as a gesture costs one gift for each
 * point of the drawing and each receiver; the drawing is pushed to the room (GIFT_DRAW). A lucky gift (the seed's "luckyGifts") gives each
 * receiver a prize drawn from its list instead: the room sees the prizes (giftType 3), the sender
 * is told what each receiver won (LUCKY_GIFT_10) and the room's chat announces it (LUCKY_GIFT_20).
 * The store's configuration: the seed's "horses" (mounts, each with this server's SVGA movie) and "lightWaves".
 */
final class GiftEndpoints implements LocalServer.Endpoints {
    private static final String EFFECT = "/gift/effect.svga";
    /** Every gift's picture: a plain placeholder image. */
    private static final String IMAGE = "/gift/image.png";
    private final ChatEndpoints chat;
    private final Random random = new Random();

    GiftEndpoints(ChatEndpoints chat) {
        this.chat = chat;
    }

    @Override
    public void register(LocalServer server) {
        server.route("/room/gift/config", call -> {
            JsonArray gifts = new JsonArray();
            JsonArray equips = new JsonArray();
            for (JsonElement e : call.state.config.getAsJsonArray("gifts")) {
                JsonObject g = e.getAsJsonObject();
                gifts.add(Json.obj("gid", g.get("gid").getAsLong(), "giftName", g.get("name").getAsString(),
                        "gUrl", call.server.url(IMAGE), "money", g.get("price").getAsLong()));
            }
            for (JsonElement id : call.state.config.getAsJsonArray("giftEffects")) {
                equips.add(Json.obj("type", 1, "id", id.getAsLong(), "effectUrl", call.server.url(EFFECT)));
            }
            return Json.obj("gifts", gifts, "equips", equips);
        });
        server.route("/store/config", call -> {
            JsonArray horses = new JsonArray();
            for (JsonElement e : call.state.config.getAsJsonArray("horses")) {
                JsonObject h = e.getAsJsonObject().deepCopy();
                h.addProperty("effectUrl", call.server.url(EFFECT));
                horses.add(h);
            }
            return Json.obj("horseList", horses, "lightWaveList", call.state.config.getAsJsonArray("lightWaves"));
        });
        server.route(EFFECT, call -> file("/gift_effect.svga", "application/octet-stream"));
        server.route(IMAGE, call -> file("/gift_image.png", "image/png"));
        server.route("/room/gift/draw", call -> {
            long uid = call.uid();
            State.Room room = ChatEndpoints.member(call, uid);
            JsonObject gift = gift(call.state, call.requireLong("giftId"));
            String track = call.getString("drawTrack", "");
            JsonElement points = track.isEmpty() ? null : Json.GSON.fromJson(track, JsonObject.class).get("trackList");
            List<Long> uids = uids(call);
            if (points == null || !points.isJsonArray() || points.getAsJsonArray().size() == 0 || uids.isEmpty()) {
                throw new ApiError(400, "nothing drawn");
            }
            long each = gift.get("price").getAsLong() * points.getAsJsonArray().size();
            call.state.debit(uid, each * uids.size());
            call.server.pk.count(call.server, uid, each, uids);
            call.server.flowTask.giftsSent(room.roomId, uid, each * uids.size());
            call.server.push.toRoom(room.roomId, NotifyIds.GIFT_DRAW, Json.obj("giftId", gift.get("gid").getAsLong(),
                    "drawTrack", track, "tSender", Views.roomUser(call.state.user(uid))));
            return Json.obj("roomId", room.roomId);
        });
        server.route("/room/luckyGift/all", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : call.state.config.getAsJsonArray("luckyGifts")) {
                JsonObject lucky = e.getAsJsonObject();
                JsonArray prizes = new JsonArray();
                for (JsonElement id : lucky.getAsJsonArray("prizes")) {
                    prizes.add(reward(gift(call.state, id.getAsLong())));
                }
                list.add(Json.obj("luckyDipGift", reward(gift(call.state, lucky.get("gid").getAsLong())), "luckyGiftList", prizes));
            }
            return Json.obj("list", list);
        });
        server.route("/room/gift/send", call -> {
            long uid = call.uid();
            State.Room room = ChatEndpoints.member(call, uid);
            JsonObject gift = gift(call.state, call.requireLong("giftId"));
            int num = call.getInt("num", 1);
            List<Long> uids = uids(call);
            if (num <= 0 || uids.isEmpty()) {
                throw new ApiError(400, "nothing to send");
            }
            call.server.vote.checkLimit(room.roomId, uid, gift.get("gid").getAsLong(), num, uids);
            long each = gift.get("price").getAsLong() * num;
            call.state.debit(uid, each * uids.size());
            call.server.vote.count(call.state, room.roomId, uid, gift.get("gid").getAsLong(), num, uids);
            call.server.pk.count(call.server, uid, each, uids);
            call.server.flowTask.giftsSent(room.roomId, uid, each * uids.size());
            State.User sender = call.state.user(uid);
            JsonArray prizes = prizes(call.state, gift.get("gid").getAsLong());
            if (prizes != null) {
                return sendLucky(call, room, sender, gift, prizes, num, uids);
            }
            JsonArray accepters = new JsonArray();
            for (long to : uids) {
                State.User receiver = call.state.user(to);
                accepters.add(Views.roomUser(receiver));
                chat.post(call, room, ChatEndpoints.message(sender, 4, Json.obj("lSendUid", uid, "sSendNickName", sender.nick,
                        "lRcvUid", to, "sRcvNickName", receiver.nick, "iGiftNum", num, "sGiftUrl", "",
                        "sGiftName", gift.get("name").getAsString()).toString()));
            }
            long amount = gift.get("price").getAsLong() * num * uids.size();
            call.server.push.toRoom(room.roomId, NotifyIds.MULTI_GIFT, Json.obj("tSender", Views.roomUser(sender),
                    "vAccepters", accepters, "iGiftId", gift.get("gid").getAsLong(), "iNum", num, "iAmount", amount,
                    "giftType", 0, "sendGiftType", 1));
            return Json.obj("eCode", 0, "tSender", Views.roomUser(sender), "tAccepters", accepters,
                    "iGiftId", gift.get("gid").getAsLong(), "iGiftNum", num, "iAmount", amount, "vUids", uids);
        });
    }

    /** The receivers that a gift is sent or drawn to. */
    private static List<Long> uids(Call call) {
        List<Long> uids = new ArrayList<>();
        for (JsonElement e : call.params.getAsJsonArray("uids")) {
            uids.add(e.getAsLong());
        }
        return uids;
    }

    private static MockResponse file(String resource, String type) {
        try (InputStream in = GiftEndpoints.class.getResourceAsStream(resource)) {
            return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().readFrom(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each receiver gets a prize drawn from the lucky gift's list. */
    private JsonObject sendLucky(Call call, State.Room room, State.User sender, JsonObject gift, JsonArray prizes,
                                 int num, List<Long> uids) {
        JsonArray accepters = new JsonArray();
        JsonArray won = new JsonArray();
        for (long to : uids) {
            State.User receiver = call.state.user(to);
            JsonObject prize = gift(call.state, prizes.get(random.nextInt(prizes.size())).getAsLong());
            accepters.add(Views.roomUser(receiver));
            won.add(Json.obj("uid", to, "giftId", prize.get("gid").getAsLong(), "giftNum", num, "sendGiftType", 1));
            String message = receiver.nick + " won " + num + " " + prize.get("name").getAsString() + " from " + gift.get("name").getAsString();
            chat.post(call, room, ChatEndpoints.message(sender, 4, Json.obj("lSendUid", sender.uid, "sSendNickName", sender.nick,
                    "lRcvUid", to, "sRcvNickName", receiver.nick, "iGiftNum", num, "sGiftUrl", "",
                    "sGiftName", prize.get("name").getAsString()).toString()));
            call.server.push.toUser(sender.uid, NotifyIds.LUCKY_GIFT_10, Json.obj("uid", sender.uid, "message", message));
            call.server.push.toRoom(room.roomId, NotifyIds.LUCKY_GIFT_20, Json.obj("userInfo",
                    Json.obj("uid", receiver.uid, "nickname", receiver.nick, "avatar", receiver.avatar), "message", message));
        }
        long amount = gift.get("price").getAsLong() * num * uids.size();
        call.server.push.toRoom(room.roomId, NotifyIds.MULTI_GIFT, Json.obj("tSender", Views.roomUser(sender),
                "vAccepters", accepters, "iGiftId", gift.get("gid").getAsLong(), "iNum", num, "iAmount", amount,
                "giftType", 3, "sendGiftType", 1, "luckyGifts", won));
        return Json.obj("eCode", 0, "tSender", Views.roomUser(sender), "tAccepters", accepters,
                "iGiftId", gift.get("gid").getAsLong(), "iGiftNum", num, "iAmount", amount, "vUids", uids);
    }

    /** The prizes of a lucky gift; null for another gift. */
    private static JsonArray prizes(State state, long gid) {
        for (JsonElement e : state.config.getAsJsonArray("luckyGifts")) {
            if (e.getAsJsonObject().get("gid").getAsLong() == gid) {
                return e.getAsJsonObject().getAsJsonArray("prizes");
            }
        }
        return null;
    }

    /** A gift as the app's Reward reads it. */
    private static JsonObject reward(JsonObject gift) {
        return Json.obj("rewardId", gift.get("gid").getAsLong(), "rewardName", gift.get("name").getAsString(),
                "amount", gift.get("price").getAsLong(), "num", 1, "img", "");
    }

    private static JsonObject gift(State state, long gid) {
        for (JsonElement e : state.config.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("gid").getAsLong() == gid) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(400, "no such gift: " + gid);
    }
}
