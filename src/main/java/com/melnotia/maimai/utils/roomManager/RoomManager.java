package com.melnotia.maimai.utils.roomManager;

import android.os.Handler;
import android.os.Looper;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.components.QuranComponentUtils;
import com.melnotia.maimai.components.SingComponentUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.ChatEvent;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatAllNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUserMICNotify;
import com.melnotia.maimai.net.model.jce.RoomUserPMSNNotify;
import com.melnotia.maimai.net.model.jce.TokenChangeNotify;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import io.agora.openacall.OpenCallManager;

/**
 * The room the user is in: its info, seats, users and roles, and the user's own mic. The state is
 * AppGlobals' room fields (currentRoomInfo, isInRoom, isOnMic, sRoomOnlineUpdateNotify) and
 * AppState.roomId. The room's pushes are applied here before the screens see them (a higher
 * priority on the main thread), also while the room is minimised; the voice channel and the
 * heartbeat follow the state.
 */
public final class RoomManager {
    private static final String TAG = "RoomManager";
    /** Mic states of {@link #getMicStatus}. */
    public static final int MIC_NO_SEAT = 0;
    public static final int MIC_OPEN = 1;
    public static final int MIC_CLOSED = 2;
    static final long HEARTBEAT_MS = 30_000;

    /** The voice settings of the current room: which engine its tokens are for. */
    public static final class Config {
        public String tokenProvider;
    }

    public static final class MicStatus {
        private final int state;

        MicStatus(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    private static final RoomManager PUSHES = new RoomManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The mics users closed themselves (uid to MIC_CLOSED); a seat change opens them again. */
    private static final Map<Long, Integer> micStates = new HashMap<>();
    private static final Config config = new Config();
    private static String engineProvider;
    /** The user's relation to the room's owner (ERelaType), 0 until the user follows the owner. */
    private static int relation;
    private static final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (isInRoom()) {
                MaiMaiAgent.roomHeartbeat(getRoomId()).subscribe(r -> { }, e -> Logger.tag(TAG).error(e, "heartbeat"));
                MAIN.postDelayed(this, HEARTBEAT_MS);
            }
        }
    };

    private RoomManager() {
    }

    /**
     * The room was entered (or entered again): it becomes the current room, the voice channel is
     * joined and the heartbeat runs.
     */
    public static void enterRoom(RoomInfo info) {
        if (info == null) {
            return;
        }
        boolean sameRoom = isInRoom() && getRoomId() == info.lNo;
        AppGlobals.currentRoomInfo = info;
        AppState.roomId = info.lNo;
        AppState.roomOwnerId = info.lUid;
        AppState.lastRoomId = info.lNo;
        AppGlobals.isInRoom = true;
        if (!sameRoom) {
            micStates.clear();
            AppGlobals.sRoomOnlineUpdateNotify = null;
            relation = 0;
        }
        AppGlobals.isOnMic = getSeatInfo(UserSessionHelper.getUid()) != null;
        EventBusHelper.register(PUSHES);
        OpenCallManager.getInstance().joinChannel(info.rtcToken, String.valueOf(info.prid), RoomManagerHelper.getAudioQuality(info));
        applyMic();
        MAIN.removeCallbacks(heartbeat);
        MAIN.postDelayed(heartbeat, HEARTBEAT_MS);
    }

    /** Leaves the room if it is the current one: the server is told, the channel left, the state cleared. */
    public static void leaveRoom(long roomId) {
        if (!isInRoom() || roomId != getRoomId()) {
            return;
        }
        // the Quran room's player and the singing room's jukebox stop with the room
        QuranComponentUtils.Companion.destroyQuran();
        SingComponentUtils.Companion.destroySing();
        MaiMaiAgent.leaveRoom(roomId).subscribe(r -> { }, e -> Logger.tag(TAG).error(e, "leave"));
        clear();
    }

    private static void clear() {
        MAIN.removeCallbacks(heartbeat);
        OpenCallManager.getInstance().leaveChannel();
        AppGlobals.currentRoomInfo = new RoomInfo();
        AppGlobals.isInRoom = false;
        AppGlobals.isOnMic = false;
        AppGlobals.sRoomOnlineUpdateNotify = null;
        AppState.audioConnected = false;
        AppState.roomId = AppState.INVALID_ROOM_ID;
        AppState.roomOwnerId = 0;
        micStates.clear();
    }

    public static RoomInfo getRoomInfo() {
        return AppGlobals.currentRoomInfo;
    }

    public static long getRoomId() {
        return AppState.roomId;
    }

    public static boolean isInRoom() {
        return AppGlobals.isInRoom;
    }

    /** True while the user sits on one of the room's seats. */
    public static boolean isOnMic() {
        return AppGlobals.isOnMic;
    }

    /** The user now has this relation (ERelaType) to the room's owner. */
    public static void updateRelation(int type) {
        relation = type;
    }

    public static int getRelation() {
        return relation;
    }

    public static RoomUserInfo getOwnerInfo() {
        return getRoomInfo().tOwnerInfo;
    }

    public static long getRoomOwnerUid() {
        return getRoomInfo().lUid;
    }

    public static boolean isRoomOwner() {
        return isInRoom() && getRoomOwnerUid() == UserSessionHelper.getUid();
    }

    /** The owner or an admin of the current room. */
    public static boolean isManager(long uid) {
        return RoomManagerHelper.isRoomManager(getRoomInfo(), uid);
    }

    public static boolean isManager() {
        return isManager(UserSessionHelper.getUid());
    }

    /** The seat the user sits on, or null. */
    public static RoomSeatInfo getSeatInfo(long uid) {
        for (Map.Entry<Integer, RoomUserInfo> e : getRoomInfo().mSeatUserInfos.entrySet()) {
            if (e.getValue() != null && e.getValue().lUid == uid && uid != 0) {
                return getSeatInfo(getRoomInfo(), e.getKey());
            }
        }
        return null;
    }

    public static RoomSeatInfo getSeatInfo(RoomInfo room, int seatId) {
        return room == null ? null : room.mSeatInfos.get(seatId);
    }

    public static RoomUserInfo getSeatUser(RoomInfo room, int seatId) {
        return room == null ? null : room.mSeatUserInfos.get(seatId);
    }

    /** The first seat that is neither taken nor locked, or -1. */
    public static int getEmptySeatIndex() {
        for (RoomSeatInfo seat : new TreeMap<>(getRoomInfo().mSeatInfos).values()) {
            RoomUserInfo user = getRoomInfo().mSeatUserInfos.get(seat.iId);
            if (seat.eState == 0 && (user == null || user.lUid == 0)) {
                return seat.iId;
            }
        }
        return -1;
    }

    /**
     * MIC_NO_SEAT when the user has no seat (the owner has the owner's seat), MIC_CLOSED when the
     * seat is muted or the user closed the mic, else MIC_OPEN.
     */
    public static MicStatus getMicStatus(long uid) {
        RoomSeatInfo seat = getSeatInfo(uid);
        boolean owner = isInRoom() && uid == getRoomOwnerUid();
        if (seat == null && !owner) {
            return new MicStatus(MIC_NO_SEAT);
        }
        if (seat != null && seat.eMIC != 0) {
            return new MicStatus(MIC_CLOSED);
        }
        Integer own = micStates.get(uid);
        return new MicStatus(own == null ? MIC_OPEN : own);
    }

    /** The user opens (MIC_OPEN) or closes (MIC_CLOSED) the own mic. */
    public static void setMicStatus(long uid, int state) {
        micStates.put(uid, state);
        EventBusHelper.post(new ChatEvent.MicStateChanged());
    }

    public static boolean isSeatMusicOpen(int seatId) {
        RoomSeatInfo seat = getRoomInfo().mSeatInfos.get(seatId);
        return seat != null && seat.eMusic == 1;
    }

    /** The owner's seat shows the owner, unless a sub room's owner is away. */
    public static boolean isOwnerSeatShown() {
        return !isSubRoom() || isOwnerOnSeat();
    }

    public static boolean isOwnerSeatEmpty() {
        return getRoomInfo().tOwnerInfo == null || getRoomInfo().tOwnerInfo.lUid == 0;
    }

    /** The owner is in the room (and so on the owner's seat). */
    public static boolean isOwnerOnSeat() {
        return !isOwnerSeatEmpty() && getRoomInfo().bOwnerIn;
    }

    /** The seat user, or the owner on the owner's seat, with the most likes (the hat's wearer), or 0 when nobody has any. */
    public static long getHatOwnerUid(RoomInfo room) {
        long uid = 0;
        long most = 0;
        if (room != null) {
            for (RoomUserInfo user : room.mSeatUserInfos.values()) {
                if (user != null && user.likeValue > most) {
                    most = user.likeValue;
                    uid = user.lUid;
                }
            }
            if (room.bOwnerIn && room.tOwnerInfo != null && room.tOwnerInfo.likeValue > most) {
                uid = room.tOwnerInfo.lUid;
            }
        }
        return uid;
    }

    /** A room that has sub rooms. */
    public static boolean isSubRoom() {
        return getRoomInfo().maxSub > 0;
    }

    /** The room's template. */
    public static int getRoomLevel() {
        return getRoomInfo().template;
    }

    /** Templates 2 and 3: a personal room and a team room (the owner seat treats them alike, without its follow button). */
    public static boolean isPersonalRoom() {
        return getRoomLevel() == 2;
    }

    public static boolean isTeamRoom() {
        return getRoomLevel() == 3;
    }

    /** A room with no seats: whoever is in it may speak. */
    public static boolean isFreeMicMode() {
        return isInRoom() && getRoomInfo().mSeatInfos.isEmpty();
    }

    public static Config currentConfig() {
        return config;
    }

    /** The room's tokens are for another engine than the one last set up. */
    public static boolean isEngineSwitchNeeded() {
        boolean needed = engineProvider == null || !engineProvider.equals(String.valueOf(config.tokenProvider));
        engineProvider = String.valueOf(config.tokenProvider);
        return needed;
    }

    /** Opens or closes the user's voice as the seat, the mute and the own mic switch allow. */
    private static void applyMic() {
        long me = UserSessionHelper.getUid();
        if (getMicStatus(me).getState() == MIC_OPEN) {
            OpenCallManager.getInstance().openVoice();
        } else {
            OpenCallManager.getInstance().closeVoice();
        }
        EventBusHelper.post(new ChatEvent.MicStateChanged());
    }

    private static boolean current(long roomId) {
        return isInRoom() && roomId == getRoomId();
    }

    // ---- the room's pushes ----

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onJoined(ChatEvent.JoinSuccess event) {
        AppState.audioConnected = isInRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onSeatUser(RoomSeatUserNotify notify) {
        if (!isInRoom() || notify.tInfo == null) {
            return;
        }
        RoomInfo room = getRoomInfo();
        RoomUserInfo old = room.mSeatUserInfos.get(notify.iOldSeatId);
        if (notify.iOldSeatId >= 0 && old != null && old.lUid == notify.tInfo.lUid) {
            room.mSeatUserInfos.remove(notify.iOldSeatId);
        }
        if (notify.iNewSeatId >= 0) {
            room.mSeatUserInfos.put(notify.iNewSeatId, notify.tInfo);
        }
        micStates.remove(notify.tInfo.lUid);
        if (notify.tInfo.lUid == UserSessionHelper.getUid()) {
            AppGlobals.isOnMic = notify.iNewSeatId >= 0;
            applyMic();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onSeat(RoomSeatNotify notify) {
        if (isInRoom() && notify.tSeatInfo != null) {
            getRoomInfo().mSeatInfos.put(notify.tSeatInfo.iId, notify.tSeatInfo);
            applyMic();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onSeatAll(RoomSeatAllNotify notify) {
        if (isInRoom() && notify.mSeatInfo != null) {
            getRoomInfo().mSeatInfos.putAll(notify.mSeatInfo);
            applyMic();
        }
    }

    /** The owner muted (state 2) or unmuted (1) a user on a seat. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onUserMic(RoomUserMICNotify notify) {
        RoomSeatInfo seat = isInRoom() ? getSeatInfo(notify.lUid) : null;
        if (seat != null) {
            seat.eMIC = notify.eState == MIC_CLOSED ? 1 : 0;
            applyMic();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onLock(RoomLockNotify notify) {
        if (isInRoom()) {
            getRoomInfo().bLocked = notify.isLocked;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onRoomType(ChangeRoomTypeNotify notify) {
        if (current(notify.lRoomId)) {
            getRoomInfo().eType = notify.eType;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onRoomInfo(RoomInfoNotify notify) {
        if (notify.tRoomInfo != null && current(notify.tRoomInfo.lNo)) {
            boolean timbreChanged = notify.tRoomInfo.musicTimbre != getRoomInfo().musicTimbre;
            AppGlobals.currentRoomInfo = notify.tRoomInfo;
            AppGlobals.isOnMic = getSeatInfo(UserSessionHelper.getUid()) != null;
            if (timbreChanged) {
                OpenCallManager.getInstance().changeSQ(isOnMic(), MixAudioHelper.getInstance().isPlaying(), notify.tRoomInfo.musicTimbre);
            }
            applyMic();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onPermission(RoomUserPMSNNotify notify) {
        if (isInRoom()) {
            getRoomInfo().mPermissions.put(notify.lUid, notify.ePMSN);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onEnter(EnterRoomUsrNotify notify) {
        if (isInRoom()) {
            getRoomInfo().iUsrNum = notify.iUsrNum;
            if (notify.tInfo != null && notify.tInfo.lUid == getRoomOwnerUid()) {
                getRoomInfo().bOwnerIn = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onExit(ExitRoomUsrNotify notify) {
        if (isInRoom()) {
            getRoomInfo().iUsrNum = notify.iUsrNum;
            if (notify.tInfo != null && notify.tInfo.lUid == getRoomOwnerUid()) {
                getRoomInfo().bOwnerIn = false;
            }
        }
    }

    /** Kicked out: the server has already let the user go, so the room's players stop and the state is cleared here. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onKick(KickRoomUsrNotify notify) {
        if (isInRoom() && notify.tInfo != null && notify.tInfo.lUid == UserSessionHelper.getUid()) {
            QuranComponentUtils.Companion.destroyQuran();
            SingComponentUtils.Companion.destroySing();
            clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onOnline(RoomOnlineUpdateNotify notify) {
        if (current(notify.roomId)) {
            AppGlobals.sRoomOnlineUpdateNotify = notify;
        }
    }

    /** The room's voice moved to another engine or token: join again with it. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onToken(TokenChangeNotify notify) {
        if (current(notify.roomId)) {
            config.tokenProvider = notify.provider;
            Logger.tag(TAG).info("token change %s", notify);
            OpenCallManager.getInstance().leaveChannel();
            OpenCallManager.getInstance().joinChannel(notify.token, notify.channel, RoomManagerHelper.getAudioQuality(getRoomInfo()));
            applyMic();
        }
    }
}
