package com.melnotia.maimai;

import com.melnotia.maimai.net.model.NewUserRewordItem;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.property.BooleanProperty;
import com.melnotia.maimai.property.IntProperty;
import com.melnotia.maimai.property.LongProperty;
import com.melnotia.maimai.property.ObjectProperty;

import java.util.List;

/**
 * {@link AppGlobals} under the names that most screens use: each property here is the same
 * object (same storage key) as AppGlobals' "...Property", and AppGlobals' plain statics are
 * reached through this class too. Below them, the room and session values that only these
 * screens use.
 */
public final class AppState extends AppGlobals {

    private AppState() {
    }

    public static final ObjectProperty<UserInfo> currentUser = userInfoProperty;
    public static final ObjectProperty<UserInfo> CurrentUserHolder = userInfoProperty;
    public static final BooleanProperty isSkip = isSkipProperty;
    public static final BooleanProperty isYoutobeAgree = isYoutobeAgreeProperty;
    public static final IntProperty mixVoice = mixVoiceProperty;
    public static final IntProperty originVoice = originVoiceProperty;
    public static final BooleanProperty firstOpenTotalRecharge = firstOpenTotalRechargeProperty;
    public static final BooleanProperty firstAnimTotalRecharge = firstAnimTotalRechargeProperty;
    public static final BooleanProperty showHostSwitchTip = showHostSwitchTipProperty;
    public static final BooleanProperty danmakuEnabled = danmaOpenProperty;
    public static final ObjectProperty<UserInfo> userInfo = userInfoProperty;
    /** The room bar's first-recharge icon shakes until it is first tapped. */
    public static final BooleanProperty showRechargeAnim = firstAnimTotalRechargeProperty;
    public static final ObjectProperty<List<RoomTypeInfo>> roomTypes = roomTypeListProperty;
    public static final ObjectProperty<List<RoomTypeInfo>> roomTypeList = roomTypeListProperty;
    public static final ObjectProperty<NewUserRewordItem> newUserRewordItem = newUserRewardItemProperty;
    public static final BooleanProperty debugMode = inDebugModeProperty;
    public static final BooleanProperty debugEnabled = inDebugModeProperty;
    public static final IntProperty scoreRemindDay = scoreDayProperty;
    public static final BooleanProperty scoreDone = scoreNomoreProperty;
    public static final LongProperty liveLastRefresh = officialTimeProperty;
    public static final LongProperty lastRefreshTime = userTimeProperty;
    /** "Don't ask again" of the gold-package purchase confirmation (OKDialog writes it). */
    public static final BooleanProperty skipBuyConfirm = buyNotTipsProperty;
    public static final BooleanProperty selectedFlag = buyNotTipsProperty;
    /** "Don't ask again" of the PK send-gift confirmation, one name per PK dialog version. */
    public static final BooleanProperty noGiftConfirm = sendNotTipsProperty;
    public static final BooleanProperty giftConfirmShown = sendNotTipsProperty;
    public static final BooleanProperty giftDialogDisabled = sendNotTipsProperty;

    /** "Don't ask again" of the baccarat bet confirmation. */
    public static final BooleanProperty hideReminder = new BooleanProperty("hideReminder", false);
    public static final LongProperty lastLoadTime = new LongProperty("_hostListTime", 0L);
    public static final LongProperty hostOrderRefreshTime = new LongProperty("_hostOrderTime", 0L);

    /** Room id meaning "no room". */
    public static final long INVALID_ROOM_ID = 0L;
    /** The room the user is in, and its owner. */
    public static long roomId;
    public static long myRoomId;
    public static long roomOwnerId;
    /** The voice channel joined and when joining began. */
    public static String channelId = "";
    public static long joinStartTime;
    /** The user's own mic switch: on until the user turns it off. */
    public static boolean localAudioState = true;
    /** The voice channel is joined. */
    public static boolean audioConnected;
    /** The user opened the own mic in the room. */
    public static boolean micOpened = true;
    /** The owner's seat hides its mic icon. */
    public static boolean hideMic;
    /** 1 once the "music on this seat" notice was shown. */
    public static final IntProperty musicTipState = new IntProperty("_musicTipState", 0);
    public static boolean testVoiceEnabled;
    /** The last room entered, for "back to my room" shortcuts. */
    public static long lastRoomId;
    /** Where the server asks the app to go after login. */
    public static long jumpRoomId;
    public static int jumpPage;
    /** Time shared by the room lists' click debounce. */
    public static long lastClickTime;
    /** End (seconds) of a PK ban; 0 when none. */
    public static long pkBanUntil;
    /** Where the last room was entered from ("room": a room list). */
    public static String enterSource = "";
    /** The first room of the home list whose type is 20. */
    public static HomeRoomListItemInfo firstType20RoomInfo;
    /**
     * What the video lists ask for: the page token and the source. Nothing sets them, so the
     * first page of the default source is asked.
     */
    public static String token;
    public static int videoSource;
    /** The room's music button was tapped (the room bar's tip stops). */
    public static boolean musicClicked;
    /** Unread private messages, shown on the room bar's badge. */
    public static int unreadCount;
}
