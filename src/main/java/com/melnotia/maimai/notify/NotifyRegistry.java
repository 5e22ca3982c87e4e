/*
 * Maps each push id to the type its payload is parsed into, and turns a raw push body into a
 * posted event. The static block fills the table with the room's own payload classes when the
 * class loads; features add theirs later through register or registerNotifyObject, and both write
 * to one concurrent map. dispatch parses the envelope, looks up the id, parses the inner payload
 * with the type it finds, and hands the object to the default EventBus. An id with no type is
 * logged and dropped.
 */
package com.melnotia.maimai.notify;

import com.google.gson.Gson;
import com.melnotia.log.Logger;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.net.model.DanmakuItem;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.jce.BroadcastNotify;
import com.melnotia.maimai.net.model.jce.CallReportNotify;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.GamePKStartNotify;
import com.melnotia.maimai.net.model.jce.GamePKSupportNotify;
import com.melnotia.maimai.net.model.jce.GiftDrawNotify;
import com.melnotia.maimai.net.model.jce.GuardGiftConfigNotify;
import com.melnotia.maimai.net.model.jce.HostNotify;
import com.melnotia.maimai.net.model.jce.HostTaskGuideNotify;
import com.melnotia.maimai.net.model.jce.InteractNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.LuckyGift10Notify;
import com.melnotia.maimai.net.model.jce.LuckyGift20Notify;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.ParentRoomNumNotify;
import com.melnotia.maimai.net.model.jce.RamadanShareInfoNotify;
import com.melnotia.maimai.net.model.jce.RegimentEnterNotify;
import com.melnotia.maimai.net.model.jce.RoomCustomMessageNotify;
import com.melnotia.maimai.net.model.jce.RoomGoldExamNotify;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatAllNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserBlockNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomSwitchChatPermissionNotify;
import com.melnotia.maimai.net.model.jce.RoomSystemMessageNotify;
import com.melnotia.maimai.net.model.jce.RoomSystemMsgJumpNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomUserMICNotify;
import com.melnotia.maimai.net.model.jce.RoomUserPMSNNotify;
import com.melnotia.maimai.net.model.jce.RoomWelcomeNotify;
import com.melnotia.maimai.net.model.jce.SilentNotify;
import com.melnotia.maimai.net.model.jce.SingEndNotify;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomNotify;
import com.melnotia.maimai.net.model.jce.TokenChangeNotify;
import com.melnotia.maimai.net.model.jce.UpdateBubbleNotify;
import com.melnotia.maimai.net.model.jce.UpdateSeatLightWaveNotify;
import com.melnotia.maimai.net.model.jce.UserEquipChangeNotify;
import com.melnotia.maimai.net.model.jce.UserLevelUpdateNotify;
import com.melnotia.maimai.net.model.jce.VideoInfoNotify;
import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify;
import com.melnotia.maimai.net.websocket.NotifyResult;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The push dispatcher: a notify id names the class its payload is read into. A push's body is
 * {"uri":id,"command":payload}; the payload, read into its class, is posted on the EventBus, where
 * the handlers take it by its class. The room's own pushes are registered here, with the ids of
 * NotifyIds; each feature registers its own.
 */
public final class NotifyRegistry {
    private static final String TAG = "NotifyRegistry";
    /**
     * One shared Gson parses both the envelope and every payload, and Gson is thread-safe for this
     * use.
     */
    private static final Gson GSON = new Gson();
    /**
     * Id to payload type. It is a concurrent map, so register calls and dispatch lookups can run
     * on different threads. A second put for the same id replaces the first, so the last
     * registration wins.
     */
    private static final Map<Long, Type> TYPES = new ConcurrentHashMap<>();

    static {
        // Runs once when the class is first used, so these room entries exist before any dispatch.
        // A feature that later registers one of these ids replaces the room class for it.
        register(NotifyIds.ROOM_INFO, RoomInfoNotify.class);
        register(NotifyIds.ROOM_LOCK, RoomLockNotify.class);
        register(NotifyIds.ROOM_SEAT, RoomSeatNotify.class);
        register(NotifyIds.ROOM_SEAT_ALL, RoomSeatAllNotify.class);
        register(NotifyIds.ROOM_SEAT_USER, RoomSeatUserNotify.class);
        register(NotifyIds.ROOM_SEAT_USER_BLOCK, RoomSeatUserBlockNotify.class);
        register(NotifyIds.ROOM_USER_MIC, RoomUserMICNotify.class);
        register(NotifyIds.ROOM_USER_PMSN, RoomUserPMSNNotify.class);
        register(NotifyIds.ROOM_USER_INFO, RoomUserInfoNotify.class);
        register(NotifyIds.ROOM_ONLINE_UPDATE, RoomOnlineUpdateNotify.class);
        register(NotifyIds.ROOM_WELCOME, RoomWelcomeNotify.class);
        register(NotifyIds.ROOM_CUSTOM_MESSAGE, RoomCustomMessageNotify.class);
        register(NotifyIds.ROOM_SYSTEM_MESSAGE, RoomSystemMessageNotify.class);
        register(NotifyIds.ROOM_SYSTEM_MSG_JUMP, RoomSystemMsgJumpNotify.class);
        register(NotifyIds.ROOM_SWITCH_CHAT_PERMISSION, RoomSwitchChatPermissionNotify.class);
        register(NotifyIds.ROOM_GOLD_EXAM, RoomGoldExamNotify.class);
        register(NotifyIds.ENTER_ROOM_USR, EnterRoomUsrNotify.class);
        register(NotifyIds.EXIT_ROOM_USR, ExitRoomUsrNotify.class);
        register(NotifyIds.KICK_ROOM_USR, KickRoomUsrNotify.class);
        register(NotifyIds.CHANGE_ROOM_TYPE, ChangeRoomTypeNotify.class);
        register(NotifyIds.SWITCH_SUB_ROOM, SwitchSubRoomNotify.class);
        register(NotifyIds.PARENT_ROOM_NUM, ParentRoomNumNotify.class);
        register(NotifyIds.TOKEN_CHANGE, TokenChangeNotify.class);
        register(NotifyIds.SILENT, SilentNotify.class);
        register(NotifyIds.INTERACT, InteractNotify.class);
        register(NotifyIds.HOST, HostNotify.class);
        register(NotifyIds.HOST_TASK_GUIDE, HostTaskGuideNotify.class);
        register(NotifyIds.UPDATE_BUBBLE, UpdateBubbleNotify.class);
        register(NotifyIds.UPDATE_SEAT_LIGHT_WAVE, UpdateSeatLightWaveNotify.class);
        register(NotifyIds.USER_EQUIP_CHANGE, UserEquipChangeNotify.class);
        register(NotifyIds.USER_LEVEL_UPDATE, UserLevelUpdateNotify.class);
        register(NotifyIds.WHOLE_SERVER_GIFT, WholeServerGiftNotify.class);
        register(NotifyIds.MULTI_GIFT, MultiGiftNotify.class);
        register(NotifyIds.LUCKY_GIFT_10, LuckyGift10Notify.class);
        register(NotifyIds.LUCKY_GIFT_20, LuckyGift20Notify.class);
        register(NotifyIds.GIFT_DRAW, GiftDrawNotify.class);
        register(NotifyIds.GUARD_GIFT_CONFIG, GuardGiftConfigNotify.class);
        register(NotifyIds.BROADCAST, BroadcastNotify.class);
        register(NotifyIds.CALL_REPORT, CallReportNotify.class);
        register(NotifyIds.GAME_PK_START, GamePKStartNotify.class);
        register(NotifyIds.GAME_PK_SUPPORT, GamePKSupportNotify.class);
        // The PK status and result pushes map to model classes rather than jce notify classes, so
        // a handler must subscribe to GameInfo or PkResult to receive them.
        register(NotifyIds.GAME_PK_STATUS, com.melnotia.maimai.net.model.pk.GameInfo.class);
        register(NotifyIds.GAME_PK_OVER, com.melnotia.maimai.net.model.pk.PkResult.class);
        register(NotifyIds.REGIMENT_ENTER, RegimentEnterNotify.class);
        register(NotifyIds.RAMADAN_SHARE_INFO, RamadanShareInfoNotify.class);
        register(NotifyIds.SING_END, SingEndNotify.class);
        register(NotifyIds.VIDEO_INFO, VideoInfoNotify.class);
        // These three ids map to plain model classes. A subscriber of one of those classes
        // receives these pushes along with any other post of the same class on the default bus.
        register(NotifyIds.ROOM_CHAT_MESSAGE, RoomHistoryMsgItem.class);
        register(NotifyIds.ROOM_SEAT_EMOJI, GiftEvents.GiftResult.class);
        register(NotifyIds.ROOM_DANMAKU, DanmakuItem.class);
    }

    private NotifyRegistry() {
    }

    /**
     * Class implements Type, so plain classes share the map with generic types. Calling this again
     * with the same id overwrites the earlier entry.
     */
    public static void register(long notifyId, Class<?> payloadClass) {
        TYPES.put(notifyId, payloadClass);
    }

    /** For a generic payload, such as BaseNotifyObject<Jukebox>. */
    public static void registerNotifyObject(long notifyId, Type payloadType) {
        // Takes a full generic Type so that Gson can fill in the type argument. A raw class would
        // leave the inner payload as generic maps.
        TYPES.put(notifyId, payloadType);
    }

    /** Reads the push body into its registered class and posts it; null for an unknown id. */
    public static Object dispatch(String body) {
        // Gson returns null for a body with no JSON value and throws for malformed JSON, which
        // reaches the caller.
        NotifyResult result = GSON.fromJson(body, NotifyResult.class);
        // Example: a body {"uri":100001,"command":{...}} finds RoomInfoNotify, put there by the
        // static block. A null envelope skips the lookup.
        Type type = result == null ? null : TYPES.get(result.uri);
        if (type == null) {
            // Logs the whole body when the envelope could not be read, and otherwise only the id.
            Logger.tag(TAG).info("no class for notify %s", result == null ? body : result.uri);
            return null;
        }
        // Second parse: the inner payload is read with the registered type, which may be a generic
        // Type from registerNotifyObject.
        Object payload = GSON.fromJson(result.command, type);
        // Delivery goes by the payload's runtime class on the default bus only. The id itself is
        // not posted.
        EventBus.getDefault().post(payload);
        // Returns the same object that was posted, so a caller can also use it directly.
        return payload;
    }
}
