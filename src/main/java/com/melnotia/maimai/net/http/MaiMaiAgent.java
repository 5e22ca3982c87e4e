/*
 * Turns each server call into an Observable. post packs name/value pairs into one JSON object;
 * request sends it through the lazily built Retrofit Api and parses the reply into an HttpResponse
 * of the wanted type; the endpoint methods only choose a path, a data type and the pairs. The HTTP
 * exchange and the parsing run on RxJava's io scheduler, and results arrive on the main thread.
 * Nothing is sent until something subscribes, and each subscription sends its own request. Shared
 * state is the JSON media type, one Gson that writes nulls, and the single Api instance.
 */
package com.melnotia.maimai.net.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.EventResult;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.StoreConfig;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.net.model.NewUserRewordResult;
import com.melnotia.maimai.net.model.RelationshipDetails;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.banner.PageBannerEntry;
import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.net.model.bj.BaijiaBet;
import com.melnotia.maimai.net.model.bj.BaijiaConfig;
import com.melnotia.maimai.net.model.bj.BaijiaInfo;
import com.melnotia.maimai.net.model.bj.BaijiaRecord;
import com.melnotia.maimai.net.model.gd.FireScoreIntro;
import com.melnotia.maimai.net.model.gd.GoldLotteryInfo;
import com.melnotia.maimai.net.model.gd.JackpotLog;
import com.melnotia.maimai.net.model.gd.LotteryJackpot;
import com.melnotia.maimai.net.model.gd.LotteryRank;
import com.melnotia.maimai.net.model.gd.LotteryRewardLog;
import com.melnotia.maimai.net.model.gd.LotteryScoreIntro;
import com.melnotia.maimai.net.model.home.ExploreGameAlive;
import com.melnotia.maimai.net.model.home.ExploreGameConfig;
import com.melnotia.maimai.net.model.home.ExploreLuckyWheelConfig;
import com.melnotia.maimai.net.model.home.HomeCountry;
import com.melnotia.maimai.net.model.home.HomeGuideRecommend;
import com.melnotia.maimai.net.model.home.HomeRoomListEntry;
import com.melnotia.maimai.net.model.home.HomeTopRecBean;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.GetAppUpInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.net.model.jce.HostSkill;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.LoginGetUserRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomCardUserInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.SendMultiGiftRsp;
import com.melnotia.maimai.net.model.jce.SetRoomSeatMusicRsp;
import com.melnotia.maimai.net.model.jce.SetRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.SetRoomUserMICRsp;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp;
import com.melnotia.maimai.net.model.jce.UpdateMUserInfoRsp;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.net.model.jce.ZoneGarage;
import com.melnotia.maimai.net.model.live.ActivityItem;
import com.melnotia.maimai.net.model.live.ActivityPublish;
import com.melnotia.maimai.net.model.live.HostIncome;
import com.melnotia.maimai.net.model.live.HostItem;
import com.melnotia.maimai.net.model.live.HostOrder;
import com.melnotia.maimai.net.model.live.HostPriceConfig;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.net.model.pay.WalletDetailList;
import com.melnotia.maimai.net.model.rank.RankingConfig;
import com.melnotia.maimai.net.model.room.ActivityConfig;
import com.melnotia.maimai.net.model.room.GoldenPackage;
import com.melnotia.maimai.net.model.room.KitoOnlineItem;
import com.melnotia.maimai.net.model.room.LuckyGiftData;
import com.melnotia.maimai.net.model.room.RoomBannerEntry;
import com.melnotia.maimai.net.model.room.RoomChatStatus;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.net.model.room.RoomGameConfig;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.net.model.video.VideoInfo;
import com.melnotia.maimai.net.model.video.YoutubeData;
import com.melnotia.maimai.net.model.video.YoutubeSearchData;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app's calls to its server. Each method posts its parameters as a JSON object to its path and
 * returns the envelope, parsed into its data type, on the main thread. The path of a method named
 * after one (userRelationUpdate) is that name in segments (/user/relation/update); the others were
 * chosen once here, and the local server answers the same paths.
 */
public final class MaiMaiAgent {
    /**
     * The content type of every body built in this class, both from post's pairs and from the maps
     * that feedbackSubmit and appReportInfo serialize.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    /**
     * serializeNulls writes a null argument as an explicit JSON null instead of dropping the key:
     * roomInfoUpdate with a null type sends "type":null. The same instance parses every reply.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /**
     * Built on first use by api() and reused by every later call.
     */
    private static Api api;

    private MaiMaiAgent() {
    }

    interface Api {
        @Headers("Accept:application/json;charset=UTF-8")
        @POST
        Observable<ResponseBody> post(@Url String path, @Body RequestBody body);
    }

    /**
     * synchronized so two threads making their first call at once build only one Retrofit
     * instance.
     */
    private static synchronized Api api() {
        if (api == null) {
            // The call adapter made with Schedulers.io() subscribes each call on the io scheduler,
            // so the exchange never runs on the subscriber's thread. Every path here starts with a
            // slash, which URL resolution takes from the root of BASE_URL's host.
            api = new Retrofit.Builder().baseUrl(AppConfig2.ServerConfig.BASE_URL)
                    .client(OkHttps.getBaseOkClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build().create(Api.class);
        }
        return api;
    }

    /** Posts the body to the path; the answer's data is read as the given type. */
    static <T> Observable<HttpResponse<T>> request(String path, RequestBody body, Type data) {
        // Builds the runtime type HttpResponse<data>: taskList passes listOf(TaskItem.class),
        // which gives HttpResponse<List<TaskItem>>, so Gson fills data with TaskItem objects
        // rather than maps.
        Type type = TypeToken.getParameterized(HttpResponse.class, data).getType();
        // string() reads the whole body and closes it, and the parsing runs on the io thread where
        // the call ran; only then does observeOn move the envelope to the main thread. A status
        // outside 2xx reaches the subscriber as an error from Retrofit, while a 2xx reply whose
        // code is not 200 arrives as a normal item to be checked with isOk.
        return api().post(path, body)
                .map(answer -> GSON.<HttpResponse<T>>fromJson(answer.string(), type))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Posts the parameters, given as name, value pairs, as one JSON object. */
    static <T> Observable<HttpResponse<T>> post(String path, Type data, Object... params) {
        // LinkedHashMap keeps the pairs' order in the JSON; a repeated name keeps its first
        // position and takes the last value. With no pairs the body is {}.
        Map<String, Object> body = new LinkedHashMap<>();
        // params must alternate name and value: "roomId", 7L, "all", true gives
        // {"roomId":7,"all":true}. An odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException, both when the method is called rather than on subscribe.
        for (int i = 0; i < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        // Values are serialized by their runtime class, so lists and arrays become JSON arrays and
        // beans such as PayOrder or Music become nested objects.
        return request(path, RequestBody.create(JSON, GSON.toJson(body)), data);
    }

    /**
     * The List<item> type that endpoints returning a JSON array pass as their data type.
     */
    static Type listOf(Type item) {
        return TypeToken.getParameterized(List.class, item).getType();
    }

    // ---- room ----

    public static Observable<HttpResponse<GetRoomInfoRsp>> getEnterRoomInfo(long roomId) {
        // Sends {"roomId":…}; the overload below adds a password on the same path.
        return post("/room/effective/enter", GetRoomInfoRsp.class, "roomId", roomId);
    }

    /** Enters a locked room with its code. */
    public static Observable<HttpResponse<GetRoomInfoRsp>> getEnterRoomInfo(long roomId, String password) {
        // This differs from the plain entry only by the extra string key password.
        return post("/room/effective/enter", GetRoomInfoRsp.class, "roomId", roomId, "password", password);
    }

    public static Observable<HttpResponse<Object>> leaveRoom(long roomId) {
        // Only the room id is sent, with data read as a plain Object.
        return post("/room/effective/exit", Object.class, "roomId", roomId);
    }

    /** Sent while the user is in the room; the server drops members it stops hearing from. */
    public static Observable<HttpResponse<Object>> roomHeartbeat(long roomId) {
        // Each subscription sends one beat; repeating it is up to the caller.
        return post("/room/heartbeat/heartbeat", Object.class, "roomId", roomId);
    }

    public static Observable<HttpResponse<GetRoomInfoRsp>> getRoomInfo(long session, long roomId) {
        return post("/room/info", GetRoomInfoRsp.class, "roomId", roomId);
    }

    public static Observable<HttpResponse<RoomConfig>> getRoomConfig() {
        // No pairs, so the body is the empty object {}; every method here without pairs does the
        // same.
        return post("/room/config", RoomConfig.class);
    }

    public static Observable<HttpResponse<GetRoomUsersRsp>> roomMembers(long uid, long roomId) {
        // Sends both the asking user's uid and the room's id.
        return post("/room/members", GetRoomUsersRsp.class, "uid", uid, "roomId", roomId);
    }

    public static Observable<HttpResponse<SetRoomSeatRsp>> roomSeatStateUpdate(long uid, long roomId, int seatId, int eState, int eMIC, int type) {
        // Six pairs in a fixed order (uid, roomId, seatId, eState, eMIC, type); the int codes go
        // out as given, with no check here.
        return post("/room/seat/state/update", SetRoomSeatRsp.class, "uid", uid, "roomId", roomId, "seatId", seatId,
                "eState", eState, "eMIC", eMIC, "type", type);
    }

    public static Observable<HttpResponse<OnRoomSeatRsp>> roomSeatMemberUpdate(long uid, long targetUid, int seatId, int op) {
        // Unlike the seat state update, this sends no roomId: the seat is named only by seatId,
        // next to the two users and op.
        return post("/room/seat/member/update", OnRoomSeatRsp.class, "uid", uid, "targetUid", targetUid, "seatId", seatId, "op", op);
    }

    public static Observable<HttpResponse<SetRoomUserMICRsp>> roomMemberMicUpdate(long uid, long roomId, long targetUid, int state) {
        // uid is the acting user and targetUid the member whose mic state changes.
        return post("/room/member/mic/update", SetRoomUserMICRsp.class, "uid", uid, "roomId", roomId, "targetUid", targetUid, "state", state);
    }

    public static Observable<HttpResponse<SetRoomSeatMusicRsp>> roomSeatMusicUpdate(long uid, long roomId, int seatId, int state) {
        // The seat is named by roomId and seatId together.
        return post("/room/seat/music/update", SetRoomSeatMusicRsp.class, "uid", uid, "roomId", roomId, "seatId", seatId, "state", state);
    }

    public static Observable<HttpResponse<KickRoomUsrRsp>> roomMemberKick(long uid, long roomId, long targetUid) {
        // The acting uid and the kicked targetUid go side by side.
        return post("/room/member/kick", KickRoomUsrRsp.class, "uid", uid, "roomId", roomId, "targetUid", targetUid);
    }

    public static Observable<HttpResponse<SwitchRoomLockRsp>> roomLockUpdate(long uid, long roomId, int password) {
        // password is an int here and goes out as a JSON number, while getEnterRoomInfo sends its
        // password as a string.
        return post("/room/lock/update", SwitchRoomLockRsp.class, "uid", uid, "roomId", roomId, "password", password);
    }

    public static Observable<HttpResponse<SwitchSubRoomRsp>> roomSubStateUpdate(long uid, int state) {
        // Names no room, only the uid and the state.
        return post("/room/sub/state/update", SwitchSubRoomRsp.class, "uid", uid, "state", state);
    }

    public static Observable<HttpResponse<ChangeRoomTypeRsp>> roomTypeUpdate(long uid, long ownerUid, int typeId) {
        // ownerUid is sent apart from uid, so the acting user and the room's owner can differ.
        return post("/room/type/update", ChangeRoomTypeRsp.class, "uid", uid, "ownerUid", ownerUid, "typeId", typeId);
    }

    /** The room types that a room can have (the settings' room theme). */
    public static Observable<HttpResponse<List<RoomTypeInfo>>> getRoomTypes() {
        // The data is a JSON array, read as List<RoomTypeInfo> through listOf.
        return post("/room/type/list", listOf(RoomTypeInfo.class));
    }

    public static Observable<HttpResponse<EditRoomDescRsp>> roomInfoUpdate(long uid, String name, String notice, String content,
                                                                            String cover, long roomId, Integer type) {
        // Every key is always present: a null string or a null type is sent as JSON null, because
        // GSON serializes nulls.
        return post("/room/info/update", EditRoomDescRsp.class, "uid", uid, "name", name, "notice", notice, "content", content,
                "cover", cover, "roomId", roomId, "type", type);
    }

    public static Observable<HttpResponse<RoomChatStatus>> updateRoomName(long roomId, String name) {
        // Sends the room and its new name; the data is read as a RoomChatStatus.
        return post("/room/name/update", RoomChatStatus.class, "roomId", roomId, "name", name);
    }

    /** The room's sound quality (RoomInfo.musicTimbre: 10 high, 1 data saver, else standard), by its owner or admins. */
    public static Observable<HttpResponse<RoomChatStatus>> updateRoomTimbre(long roomId, int musicTimbre) {
        // The int goes out as given; the values listed above are not checked here.
        return post("/room/timbre/update", RoomChatStatus.class, "roomId", roomId, "musicTimbre", musicTimbre);
    }

    public static Observable<HttpResponse<RoomChatStatus>> updateRoomCover(long uid, String url) {
        // The cover is named by the user's uid, not by a room id.
        return post("/room/cover/update", RoomChatStatus.class, "uid", uid, "url", url);
    }

    public static Observable<HttpResponse<RoomChatStatus>> switchRoomChatStatus() {
        // Sends {}; no room or user id goes with it.
        return post("/room/chat/status/switch", RoomChatStatus.class);
    }

    public static Observable<HttpResponse<RoomChatStatus>> getRoomChatStatus() {
        // Like the switch, this sends {} and reads a RoomChatStatus.
        return post("/room/chat/status", RoomChatStatus.class);
    }

    public static Observable<HttpResponse<RoomChatStatus>> sendDanma(String text) {
        // The text is the only key sent.
        return post("/room/danma/send", RoomChatStatus.class, "text", text);
    }

    public static Observable<HttpResponse<RoomChatStatus>> goldenPurchase(long configId) {
        // Purchase and draw both send just the configId.
        return post("/room/golden/purchase", RoomChatStatus.class, "configId", configId);
    }

    public static Observable<HttpResponse<String>> getRechargeDraw(long configId) {
        // Unlike the purchase, the data here is read as a String.
        return post("/room/golden/draw", String.class, "configId", configId);
    }

    public static Observable<HttpResponse<GoldenPackage>> getGoldenPackage() {
        // Sends {} and reads one GoldenPackage.
        return post("/room/golden/package", GoldenPackage.class);
    }

    public static Observable<HttpResponse<String>> clearChatRoom(long roomId) {
        // Clearing the chat and clearing likes each send just roomId and read their data as a
        // String.
        return post("/room/chat/clear", String.class, "roomId", roomId);
    }

    public static Observable<HttpResponse<String>> clearLikeValue(long roomId) {
        return post("/room/like/clear", String.class, "roomId", roomId);
    }

    public static Observable<HttpResponse<RoomGameConfig>> getRoomGameConfig(long roomId) {
        // The game config is asked for by room.
        return post("/room/game/config", RoomGameConfig.class, "roomId", roomId);
    }

    public static Observable<HttpResponse<ActivityConfig>> getActConfig() {
        // Sends {} and reads one ActivityConfig, under the /room path.
        return post("/room/activity/config", ActivityConfig.class);
    }

    public static Observable<HttpResponse<List<RoomHistoryMsgItem>>> getRoomHistoryChatMsg(long roomId, boolean all) {
        // all goes out as a JSON boolean; the reply is a list of RoomHistoryMsgItem.
        return post("/room/chat/history", listOf(RoomHistoryMsgItem.class), "roomId", roomId, "all", all);
    }

    public static Observable<HttpResponse<RoomCardUserInfo>> getRoomCardUserInfo(long uid) {
        // The card is asked for by uid alone.
        return post("/room/user/card", RoomCardUserInfo.class, "uid", uid);
    }

    public static Observable<HttpResponse<RoomBannerEntry>> getInRoom() {
        // Sends {} and reads one RoomBannerEntry.
        return post("/room/banner/list", RoomBannerEntry.class);
    }

    public static Observable<HttpResponse<List<String>>> getInputRandomTexts() {
        // The data is a JSON array of strings.
        return post("/room/input/randomTexts", listOf(String.class));
    }

    /** The user's chat text to the room; the server pushes it to the room's members. */
    public static Observable<HttpResponse<Object>> sendRoomChat(long roomId, String text, int type) {
        // RoomMessageSender passes type 0 for text and type 8 for an image, whose URL goes in
        // text.
        return post("/room/chat/send", Object.class, "roomId", roomId, "text", text, "type", type);
    }

    public static Observable<HttpResponse<GiftConfig>> getGiftConfig() {
        // Sends {} and reads the GiftConfig.
        return post("/room/gift/config", GiftConfig.class);
    }

    /** The store's mounts and seat light waves, which HorseInfoProvider keeps. */
    public static Observable<HttpResponse<StoreConfig>> getStoreConfig() {
        return post("/store/config", StoreConfig.class);
    }

    /** num of the gift to each user of uids; the server takes the price from the sender's gold (11000: too little). */
    public static Observable<HttpResponse<SendMultiGiftRsp>> sendGift(long roomId, long giftId, int num, List<Long> uids) {
        // uids becomes a JSON array: num 3 to uids 5 and 6 sends "num":3,"uids":[5,6].
        return post("/room/gift/send", SendMultiGiftRsp.class, "roomId", roomId, "giftId", giftId, "num", num, "uids", uids);
    }

    /** A gift drawn as a gesture: one gift for each point of drawTrack (a GiftDrawTrack's JSON) to each user of uids. */
    public static Observable<HttpResponse<Object>> sendDrawGift(long roomId, long giftId, String drawTrack, List<Long> uids) {
        // drawTrack is already a JSON string, so it is sent as one quoted string value, not as a
        // nested object.
        return post("/room/gift/draw", Object.class, "roomId", roomId, "giftId", giftId, "drawTrack", drawTrack, "uids", uids);
    }

    /** A seat emoji; the server draws a game emoji's result and pushes it to the room. */
    public static Observable<HttpResponse<Object>> sendSeatEmoji(long roomId, int emojiId, int gameType) {
        // The emoji and the game type go out as two ints.
        return post("/room/emoji/send", Object.class, "roomId", roomId, "emojiId", emojiId, "gameType", gameType);
    }

    public static Observable<HttpResponse<Object>> pkAccept(long gameId, int campCode) {
        // This path sits under /activity although it is grouped with the room calls.
        return post("/activity/pk/accept", Object.class, "gameId", gameId, "campCode", campCode);
    }

    public static Observable<HttpResponse<Object>> roomWelcomeMsg(long uid) {
        // Sends only the uid.
        return post("/room/welcome/msg", Object.class, "uid", uid);
    }

    public static Observable<HttpResponse<Object>> interactClick() {
        // Sends {} with data read as a plain Object, which Gson turns into maps, lists or numbers
        // as the JSON holds.
        return post("/room/interact/click", Object.class);
    }

    public static Observable<HttpResponse<List<KitoOnlineItem>>> prizeConfig() {
        // The data is a list of KitoOnlineItem.
        return post("/room/prize/config", listOf(KitoOnlineItem.class));
    }

    public static Observable<HttpResponse<LuckyGiftData>> getAllLuckyDipGift() {
        // Sends {} and reads one LuckyGiftData.
        return post("/room/luckyGift/all", LuckyGiftData.class);
    }

    public static Observable<HttpResponse<List<RankingConfig>>> getRankList() {
        // The data is a list of RankingConfig.
        return post("/room/rank/list", listOf(RankingConfig.class));
    }

    // ---- user and relations ----

    /** Fetches the logged-in user; once the server knows the session, the push connection opens. */
    public static Observable<HttpResponse<LoginGetUserRsp>> userLogin() {
        // The explicit type argument fixes T for doOnNext. doOnNext runs after request's
        // observeOn, so connect() is called on the main thread, before the subscriber gets the
        // item, and only when code is 200; an error or any other code does not call it.
        return MaiMaiAgent.<LoginGetUserRsp>post("/user/login", LoginGetUserRsp.class).doOnNext(answer -> {
            if (answer.isOk()) {
                WebSocketUtils.connect();
            }
        });
    }

    public static Observable<HttpResponse<GetUsrCardRsp>> userProfile(long myUid, long uid) {
        // myUid is the viewer and uid the user shown; UserZoneActivity sends the session's uid and
        // the page's uid.
        return post("/user/profile", GetUsrCardRsp.class, "myUid", myUid, "uid", uid);
    }

    public static Observable<HttpResponse<EditRelaListRsp>> userRelationUpdate(long uid, int relaType, List<Long> adds, List<Long> dels) {
        // One call can both add and remove: UserZoneActivity follows uid 42 with adds [42] and
        // dels [], and unfollows with the lists swapped.
        return post("/user/relation/update", EditRelaListRsp.class, "uid", uid, "relaType", relaType, "adds", adds, "dels", dels);
    }

    public static Observable<HttpResponse<GetRelaInfoRsp>> userRelationStatistic(long uid) {
        // The statistic is asked for by uid alone.
        return post("/user/relation/statistic", GetRelaInfoRsp.class, "uid", uid);
    }

    /** The user's friends, followed users or fans, by RelationInfo's type (FriendShipActivity's tabs). */
    public static Observable<HttpResponse<List<UserInfo>>> userRelationList(long uid, int type) {
        // The data is a list of UserInfo.
        return post("/user/relation/list", listOf(UserInfo.class), "uid", uid, "type", type);
    }

    public static Observable<HttpResponse<UpdateMUserInfoRsp>> userAvatarUpdate(long uid, String url, int type) {
        // The url and an int type go with the uid.
        return post("/user/avatar/update", UpdateMUserInfoRsp.class, "uid", uid, "url", url, "type", type);
    }

    public static Observable<HttpResponse<EditPhotoListRsp>> userPhotoEdit(long uid, List<UsrPhoto> adds, List<UsrPhoto> dels) {
        // Each UsrPhoto becomes a nested JSON object inside its array.
        return post("/user/photo/edit", EditPhotoListRsp.class, "uid", uid, "adds", adds, "dels", dels);
    }

    public static Observable<HttpResponse<List<RelationshipDetails>>> relationIntro(long uid) {
        // The data is a list of RelationshipDetails for the uid.
        return post("/relation/intro", listOf(RelationshipDetails.class), "uid", uid);
    }

    public static Observable<HttpResponse<String>> relationRelease() {
        // Sends {} and reads its data as a String.
        return post("/relation/release", String.class);
    }

    public static Observable<HttpResponse<ZoneGarage>> getZoneGarage(long uid, int offset, int size) {
        // offset and size page the garage, but the reply is one ZoneGarage object, not a list.
        return post("/user/zone/garage", ZoneGarage.class, "uid", uid, "offset", offset, "size", size);
    }

    public static Observable<HttpResponse<List<HostSkill>>> getHostSkill(long uid) {
        // The data is a list of HostSkill for the uid.
        return post("/user/host/skill/list", listOf(HostSkill.class), "uid", uid);
    }

    public static Observable<HttpResponse<Object>> addHostSkill(long giftId, String name) {
        // A skill is added with a gift id and a name, and removed below by its own skillId.
        return post("/user/host/skill/add", Object.class, "giftId", giftId, "name", name);
    }

    public static Observable<HttpResponse<Object>> delHostSkill(long skillId) {
        return post("/user/host/skill/delete", Object.class, "skillId", skillId);
    }

    public static Observable<HttpResponse<List<String>>> getSystemSkill() {
        // The data is a JSON array of strings.
        return post("/user/host/skill/system", listOf(String.class));
    }

    public static Observable<HttpResponse<Conversation>> createChatSession(long myUid, long uid) {
        // The two uids go out as myUid and uid, the same names userProfile uses.
        return post("/im/session/create", Conversation.class, "myUid", myUid, "uid", uid);
    }

    public static Observable<HttpResponse<Object>> gradeReward() {
        // Sends {} with data read as a plain Object.
        return post("/user/grade/reward", Object.class);
    }

    public static Observable<HttpResponse<NewUserRewordResult>> getNewReward() {
        // Sends {} and reads one NewUserRewordResult.
        return post("/user/newReward", NewUserRewordResult.class);
    }

    public static Observable<HttpResponse<String>> updateFollowJoinConfig(int on) {
        // on is an int here, while updateOrderSwitch sends its on as a boolean.
        return post("/user/followJoin/config/update", String.class, "on", on);
    }

    public static Observable<HttpResponse<String>> feedbackSubmit(Map<String, Object> params) {
        // The caller's map is serialized whole, bypassing post's pairs, so the JSON keys and their
        // order are whatever the map holds.
        return request("/support/feedback/submit", RequestBody.create(JSON, GSON.toJson(params)), String.class);
    }

    public static Observable<HttpResponse<Object>> supportAccusationAccuse(long uid, int type, String reasons, String content,
                                                                           List<String> photos, long activityId, long referenceId) {
        // photos becomes a JSON array of strings; activityId and referenceId are primitive longs,
        // so they are always present as numbers.
        return post("/support/accusation/accuse", Object.class, "uid", uid, "type", type, "reasons", reasons, "content", content,
                "photos", photos, "activityId", activityId, "referenceId", referenceId);
    }

    // ---- home and explore ----

    public static Observable<HttpResponse<List<HomeRoomListEntry>>> getHomeRoomList(int groupType, int page, int size) {
        // The paged call; the overload below posts to the same path.
        return post("/room/home/list", listOf(HomeRoomListEntry.class), "groupType", groupType, "page", page, "size", size);
    }

    public static Observable<HttpResponse<List<HomeRoomListEntry>>> getHomeRoomList() {
        // Sends {}, with none of groupType, page or size.
        return post("/room/home/list", listOf(HomeRoomListEntry.class));
    }

    public static Observable<HttpResponse<List<HomeRoomListEntry>>> getCountryRooms(String countryCode, int page, int size) {
        // countryCode is a string next to the paging ints.
        return post("/room/country/list", listOf(HomeRoomListEntry.class), "countryCode", countryCode, "page", page, "size", size);
    }

    public static Observable<HttpResponse<PageBannerEntry>> getHomePageBanner() {
        // Sends {} and reads one PageBannerEntry.
        return post("/home/banner", PageBannerEntry.class);
    }

    public static Observable<HttpResponse<List<HomeTopRecBean>>> getTopRecList() {
        // The data is a list of HomeTopRecBean.
        return post("/home/topRec/list", listOf(HomeTopRecBean.class));
    }

    public static Observable<HttpResponse<List<HomeCountry>>> getCountryList() {
        // The data is a list of HomeCountry.
        return post("/home/country/list", listOf(HomeCountry.class));
    }

    public static Observable<HttpResponse<List<ExploreGameConfig>>> getExploreGames() {
        // The data is a list of ExploreGameConfig.
        return post("/explore/game/list", listOf(ExploreGameConfig.class));
    }

    public static Observable<HttpResponse<ExploreGameAlive>> getGameAlive(int gameType) {
        // Asked for by the game type alone.
        return post("/explore/game/alive", ExploreGameAlive.class, "gameType", gameType);
    }

    public static Observable<HttpResponse<ExploreLuckyWheelConfig>> getLuckyWheelRoom() {
        // This call and getBigWinnerRoom read the same ExploreLuckyWheelConfig type, each from its
        // own path.
        return post("/explore/luckyWheel/room", ExploreLuckyWheelConfig.class);
    }

    public static Observable<HttpResponse<ExploreLuckyWheelConfig>> getBigWinnerRoom() {
        return post("/explore/bigWinner/room", ExploreLuckyWheelConfig.class);
    }

    public static Observable<HttpResponse<HomeGuideRecommend>> homeGuideRecommend() {
        // Sends {} and reads one HomeGuideRecommend.
        return post("/home/guide/recommend", HomeGuideRecommend.class);
    }

    // ---- live activities and hosts ----

    public static Observable<HttpResponse<ActivityPublish>> activityConfig() {
        // Sends {} and reads the ActivityPublish data.
        return post("/activity/config", ActivityPublish.class);
    }

    public static Observable<HttpResponse<String>> activityPublish(int topicId, long time, boolean callFans, String text, List<Integer> reqIds) {
        // time is a long sent as a JSON number, callFans a boolean, and reqIds an array of ints.
        return post("/activity/publish", String.class, "topicId", topicId, "time", time, "callFans", callFans, "text", text, "reqIds", reqIds);
    }

    public static Observable<HttpResponse<String>> activityReg(long activityId) {
        // Registering, cancelling a registration and confirming a cancel each send only activityId
        // and read their data as a String.
        return post("/activity/reg", String.class, "activityId", activityId);
    }

    public static Observable<HttpResponse<String>> activityCancelReg(long activityId) {
        return post("/activity/cancel/reg", String.class, "activityId", activityId);
    }

    public static Observable<HttpResponse<String>> activityConfirmCancel(long activityId) {
        return post("/activity/confirm/cancel", String.class, "activityId", activityId);
    }

    public static Observable<HttpResponse<List<ActivityItem>>> activityRecommend(int page, int size) {
        // Paged by page and size, like the official list below.
        return post("/activity/recommend", listOf(ActivityItem.class), "page", page, "size", size);
    }

    public static Observable<HttpResponse<List<ActivityItem>>> activityOfficialList(int page, int size) {
        return post("/activity/official/list", listOf(ActivityItem.class), "page", page, "size", size);
    }

    public static Observable<HttpResponse<List<ActivityItem>>> activityMyRegistered() {
        // No paging: the whole registered list comes in one reply.
        return post("/activity/my/registered", listOf(ActivityItem.class));
    }

    public static Observable<HttpResponse<List<HostItem>>> getSingleHostList(int page, int size) {
        // The hosts come paged by page and size.
        return post("/host/single/list", listOf(HostItem.class), "page", page, "size", size);
    }

    public static Observable<HttpResponse<HostPriceConfig>> getHostPriceConfig() {
        // Sends {} and reads one HostPriceConfig, the type HostPriceDialog is built from.
        return post("/host/price/config", HostPriceConfig.class);
    }

    public static Observable<HttpResponse<String>> updatePrice(long price) {
        // price goes out as a JSON number.
        return post("/host/price/update", String.class, "price", price);
    }

    public static Observable<HttpResponse<String>> updateOrderSwitch(boolean on) {
        // on goes out as a JSON boolean.
        return post("/host/order/switch", String.class, "on", on);
    }

    public static Observable<HttpResponse<HostIncome>> getHostIncome() {
        // Sends {} and reads one HostIncome.
        return post("/host/income", HostIncome.class);
    }

    public static Observable<HttpResponse<List<HostOrder>>> getHostOrderList(String date, int page, int size) {
        // date is passed on as the caller formats it; nothing here parses it.
        return post("/host/order/list", listOf(HostOrder.class), "date", date, "page", page, "size", size);
    }

    // ---- gold draw and baijia ----

    public static Observable<HttpResponse<GoldLotteryInfo>> fetchGDInfo() {
        // Each gold-draw read in this group sends {} to its own /activity/goldDraw path.
        return post("/activity/goldDraw/info", GoldLotteryInfo.class);
    }

    public static Observable<HttpResponse<GoldLotteryInfo>> startGD(int times) {
        // times goes out as an int, and the reply has the same GoldLotteryInfo type that
        // fetchGDInfo reads.
        return post("/activity/goldDraw/start", GoldLotteryInfo.class, "times", times);
    }

    public static Observable<HttpResponse<List<LotteryRewardLog>>> fetchGDrecord() {
        return post("/activity/goldDraw/record", listOf(LotteryRewardLog.class));
    }

    public static Observable<HttpResponse<LotteryJackpot>> fetchJackpot() {
        return post("/activity/goldDraw/jackpot", LotteryJackpot.class);
    }

    public static Observable<HttpResponse<LotteryJackpot>> doCombineJackpot() {
        // The same LotteryJackpot type as fetchJackpot, from the combine path.
        return post("/activity/goldDraw/jackpot/combine", LotteryJackpot.class);
    }

    public static Observable<HttpResponse<List<JackpotLog>>> fetchJPRecord() {
        // The data is a list of JackpotLog.
        return post("/activity/goldDraw/jackpot/record", listOf(JackpotLog.class));
    }

    public static Observable<HttpResponse<LotteryRank>> fetchRank() {
        return post("/activity/goldDraw/rank", LotteryRank.class);
    }

    public static Observable<HttpResponse<LotteryScoreIntro>> fetchScore() {
        return post("/activity/goldDraw/score", LotteryScoreIntro.class);
    }

    public static Observable<HttpResponse<FireScoreIntro>> fetchFireValue() {
        return post("/activity/goldDraw/fire", FireScoreIntro.class);
    }

    public static Observable<HttpResponse<List<String>>> getGDrule() {
        // The rules come as a JSON array of strings.
        return post("/activity/goldDraw/rule", listOf(String.class));
    }

    public static Observable<HttpResponse<BaijiaConfig>> baijiaConfig() {
        return post("/activity/baijia/config", BaijiaConfig.class);
    }

    public static Observable<HttpResponse<BaijiaInfo>> baijiaInfo() {
        return post("/activity/baijia/info", BaijiaInfo.class);
    }

    public static Observable<HttpResponse<BaijiaBet>> baijiaBet(int amount, int position) {
        // amount and position go out as given, with no range check here.
        return post("/activity/baijia/bet", BaijiaBet.class, "amount", amount, "position", position);
    }

    public static Observable<HttpResponse<List<BaijiaRecord>>> baijiaRecord(int page, int size) {
        // The records come paged by page and size.
        return post("/activity/baijia/record", listOf(BaijiaRecord.class), "page", page, "size", size);
    }

    public static Observable<HttpResponse<List<ActivityRank>>> baijiaRank() {
        return post("/activity/baijia/rank", listOf(ActivityRank.class));
    }

    public static Observable<HttpResponse<List<ActivityRank>>> baijiaDanmu() {
        // This reads the same ActivityRank list type as baijiaRank, from its own path.
        return post("/activity/baijia/danmu", listOf(ActivityRank.class));
    }

    public static Observable<HttpResponse<Object>> pkSquareLeave() {
        // The path sits under /pk rather than /activity.
        return post("/pk/square/leave", Object.class);
    }

    // ---- wallet ----

    public static Observable<HttpResponse<WalletData>> walletRechargePropertyInfoV2(String chId, String sku) {
        // chId and sku are strings; v2 is part of the path.
        return post("/wallet/recharge/propertyInfo/v2", WalletData.class, "chId", chId, "sku", sku);
    }

    public static Observable<HttpResponse<PayResult>> walletPayOrderV2(PayOrder order, GoogleProdInfo prodInfo, String currency, String amount) {
        // order and prodInfo nest as JSON objects, while amount goes out as a string, not a
        // number.
        return post("/wallet/pay/order/v2", PayResult.class, "order", order, "prodInfo", prodInfo, "currency", currency, "amount", amount);
    }

    public static Observable<HttpResponse<PayResult>> walletPayAcquire(String appOrderId) {
        // Asked for by the app's order id alone.
        return post("/wallet/pay/acquire", PayResult.class, "appOrderId", appOrderId);
    }

    public static Observable<HttpResponse<WalletDetailList>> walletWalletDetail(int page, int size, String type) {
        // type is a string here, while most type keys in this class are ints.
        return post("/wallet/wallet/detail", WalletDetailList.class, "page", page, "size", size, "type", type);
    }

    /** The broadcasts of what users did (the broadcast page). */
    public static Observable<HttpResponse<List<BroadcastItem>>> walletBroadcastGetList() {
        // The broadcast list sits under the /wallet path.
        return post("/wallet/broadcast/getList", listOf(BroadcastItem.class));
    }

    // ---- tasks ----

    /** The task page's tasks of a tab (0 daily, 1 growth). */
    public static Observable<HttpResponse<List<TaskItem>>> taskList(int type) {
        // UserTaskActivity passes its tab index straight through as type.
        return post("/task/list", listOf(TaskItem.class), "type", type);
    }

    public static Observable<HttpResponse<TaskItem>> taskAwardReceive(long taskId) {
        // UserTaskActivity ignores the returned TaskItem and reloads the tab.
        return post("/task/award/receive", TaskItem.class, "taskId", taskId);
    }

    // ---- media ----

    public static Observable<HttpResponse<YoutubeData>> getVideos(String pageToken, int source) {
        // Both overloads share the path; this one pages by token, the other by page number, and
        // each sends only its own keys.
        return post("/room/video/list", YoutubeData.class, "pageToken", pageToken, "source", source);
    }

    public static Observable<HttpResponse<YoutubeData>> getVideos(int source, int page) {
        // Here source comes before page in the JSON.
        return post("/room/video/list", YoutubeData.class, "source", source, "page", page);
    }

    public static Observable<HttpResponse<YoutubeSearchData>> searchVideos(String key, String pageToken) {
        // key is the search text; pageToken continues a previous result.
        return post("/room/video/search", YoutubeSearchData.class, "key", key, "pageToken", pageToken);
    }

    /** The TV room's owner plays a video for the room. */
    public static Observable<HttpResponse<VideoInfo>> playVideo(long roomId, String videoId) {
        // Sends the room and the video's id.
        return post("/room/video/play", VideoInfo.class, "roomId", roomId, "videoId", videoId);
    }

    /** The TV room's owner pauses (2) or resumes (1) the room's video. */
    public static Observable<HttpResponse<VideoInfo>> setVideoState(long roomId, int state) {
        // The state int goes out as given.
        return post("/room/video/state", VideoInfo.class, "roomId", roomId, "state", state);
    }

    public static Observable<HttpResponse<List<Music>>> getMyMusicList(int page, int size) {
        // Music is paged by page and size.
        return post("/user/music/list", listOf(Music.class), "page", page, "size", size);
    }

    public static Observable<HttpResponse<String>> addMusic(Music music) {
        // The Music bean goes nested under the single key music.
        return post("/user/music/add", String.class, "music", music);
    }

    public static Observable<HttpResponse<String>> deleteMusic(int[] songIds) {
        // An int[] becomes a JSON array: songs 2 and 9 send "songIds":[2,9].
        return post("/user/music/delete", String.class, "songIds", songIds);
    }

    // ---- support and reports ----

    public static Observable<HttpResponse<GetAppUpInfoRsp>> getAppUpInfo(String version, int platform, String channel) {
        // version and channel are strings and platform an int.
        return post("/support/app/getAppUpInfo", GetAppUpInfoRsp.class, "version", version, "platform", platform, "channel", channel);
    }

    public static Observable<HttpResponse<String>> appReportInfo(Map<String, Object> info) {
        // Like feedbackSubmit, this serializes the caller's map whole.
        return request("/support/report/clientError", RequestBody.create(JSON, GSON.toJson(info)), String.class);
    }

    public static Observable<HttpResponse<String>> chnlReportTraceInfo(RequestBody logs) {
        // The caller's RequestBody is sent untouched, so its content type is whatever the caller
        // gave it.
        return request("/support/report/traceInfo", logs, String.class);
    }

    public static Observable<HttpResponse<Object>> log2Server(String log) {
        // The log text travels as one string value.
        return post("/support/report/log", Object.class, "log", log);
    }

    public static Observable<HttpResponse<List<EventResult>>> logRetention() {
        // Sends {} and reads a list of EventResult.
        return post("/support/report/retention", listOf(EventResult.class));
    }
}
