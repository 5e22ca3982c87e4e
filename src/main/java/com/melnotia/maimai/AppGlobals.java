/*
 * Holds app-wide state in two forms: final property objects, each built with a string key, a type
 * where needed, and a starting value; and plain mutable static fields that live only for the
 * current process run. Other classes read and write both kinds directly, for example
 * UserSessionHelper sets userInfoProperty on logout. The path helpers derive cache directories
 * from the application context, preferring external cache for voice files.
 */
package com.melnotia.maimai;

import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.model.remoteconfig.CommonConfig;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.IconConfig;
import com.melnotia.maimai.net.model.NewUserRewordItem;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.TaskNum;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;
import com.melnotia.maimai.net.model.room.ActivityConfig;
import com.melnotia.maimai.net.model.room.GoldenPackage;
import com.melnotia.maimai.property.BooleanProperty;
import com.melnotia.maimai.property.IntProperty;
import com.melnotia.maimai.property.LongProperty;
import com.melnotia.maimai.property.ObjectProperty;
import com.melnotia.maimai.property.StringProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppGlobals {
    public static boolean isInitDone;
    /** Shows the room's floating airdrop icon. */
    public static boolean airdropEnabled = true;
    /**
     * This is resolved during class initialization, so AppContext must already hold a context when
     * AppGlobals is first touched. java.io.File resolves "/.kito" against the cache directory,
     * giving "<cacheDir>/.kito".
     */
    public final static String kitoCachePath = new File(AppContext.getContext().getCacheDir(), "/.kito").getAbsolutePath();

    public static final StringProperty deviceIdProperty = new StringProperty("_device_id", "");

    /**
     * UserSessionHelper.refreshLoginState passes null to set when the session ends, so readers
     * should not assume this always holds the empty starting UserInfo.
     */
    public static final  ObjectProperty<UserInfo> userInfoProperty = new ObjectProperty<>("_userInfo", UserInfo.class, new UserInfo());

    public static final ObjectProperty<GetRelaInfoRsp> friendInfoProperty = new ObjectProperty<>("_friendInfo", GetRelaInfoRsp.class, new GetRelaInfoRsp());

    public static final ObjectProperty<CommonConfig> commonConfigProperty = new ObjectProperty<>("_commonConfig", CommonConfig.class, new CommonConfig());

    /**
     * A Gson TypeToken is needed because a Class object cannot carry the List's element type;
     * roomBackgroundsProperty below uses the same pattern for its map.
     */
    public static final ObjectProperty<List<RoomTypeInfo>> roomTypeListProperty = new ObjectProperty<>("_roomTypeList", new TypeToken<List<RoomTypeInfo>>() {}.getType(), new ArrayList<>());

    public static final ObjectProperty<UrlConfigItem> urlConfigProperty = new ObjectProperty<>("_urlConfig", UrlConfigItem.class, new UrlConfigItem());

    public static final ObjectProperty<NetConfig> netConfigProperty = new ObjectProperty<>("_netConfig", NetConfig.class, new NetConfig());

    public static final ObjectProperty<AppConfig> appConfigProperty = new ObjectProperty<>("_appConfig", AppConfig.class, new AppConfig());

    public static final ObjectProperty<IconConfig> iconConfigProperty = new ObjectProperty<>("_IconConfig", IconConfig.class, new IconConfig());

    /**
     * Starts as null, unlike deviceIdProperty, which starts as an empty string.
     */
    public static final StringProperty channelProperty = new StringProperty("_channel", null);

    public static final BooleanProperty fromFbProperty = new BooleanProperty("_from_fb", false);

    /**
     * The starting value 50 matches AppConstants.DEFAULT_MIX_VOLUME.
     */
    public static final IntProperty mixVoiceProperty = new IntProperty("_mixVoice", 50);

    public static final IntProperty originVoiceProperty = new IntProperty("_originVoice", 10);

    /**
     * The key string "_searMusicState" identifies this property, not the field name; renaming the
     * field leaves the key as it is.
     */
    public static final IntProperty searchMusicStateProperty = new IntProperty("_searMusicState", 0);

    public static final BooleanProperty inDebugModeProperty = new BooleanProperty("in_debug_mode", true);
    public static final IntProperty scoreLauncherTimeProperty = new IntProperty("scoreLauncherTime",0);
    public static final BooleanProperty scoreNomoreProperty = new BooleanProperty("scoreNomore",false);

    public static final IntProperty scoreDayProperty = new IntProperty("scoreDay",0);
    public static final BooleanProperty micCloseProperty = new BooleanProperty("_micClose",false);
    public static final BooleanProperty closeGiftAllRoomProperty = new BooleanProperty("_isCloseGiftAllRoom",false);
    public static final BooleanProperty showHostSwitchTipProperty = new BooleanProperty("_showHostSwitchTip",true);

    public static final LongProperty userTimeProperty = new LongProperty("_userTime",0L);

    public static final LongProperty officialTimeProperty = new LongProperty("_officialTime",0L);

    public static File getOkHttpCacheDir() {
        // Utils.getApp() supplies the context. Unlike the voice directories, this has no
        // fallback to the internal cache.
        File cacheRoot = Utils.getApp().getExternalCacheDir();
        return new File(cacheRoot, "ok_http_cache");
    }

    /**
     * WebView缓存目录
     */
    public static String getWebViewCacheDir() {
        // Always under the internal cache, e.g. "<cacheDir>/webview", with no external-storage
        // choice.
        return AppContext.getContext().getCacheDir().getPath() + File.separator + "webview";
    }

    /**
     * Prefers the external cache directory and falls back to the internal one when
     * getExternalCacheDir returns null, giving e.g. "<externalCache>/voice".
     */
    public static String getVoiceDir() {
        File fDir;
        if (AppContext.getContext().getExternalCacheDir() != null) {
            fDir = AppContext.getContext().getExternalCacheDir();
        } else {
            fDir = AppContext.getContext().getCacheDir();
        }
        return fDir.getPath() + File.separator + "voice";
    }

    /**
     * H5语音文件目录
     */
    public static String getH5VoiceDir() {
        // Same choice of directory as getVoiceDir, but under "h5voice", so the two sets of files
        // stay in separate folders.
        File fDir;
        if (AppContext.getContext().getExternalCacheDir() != null) {
            fDir = AppContext.getContext().getExternalCacheDir();
        } else {
            fDir = AppContext.getContext().getCacheDir();
        }
        return fDir.getPath() + File.separator + "h5voice";
    }
    public static boolean isLoggedInFlag;
    public static String sessionToken;
    public static String sessionId;
    public static SessionState sessionState;
    public static GoldenPackage goldenPackage;
    public static TaskNum taskNum = null;

    public static RoomOnlineUpdateNotify sRoomOnlineUpdateNotify = null;

    public static ActivityConfig sActivityConfig;
    /**
     * Starts at -1 rather than 0.
     */
    public static long sLastSyncTime = -1;
    public static boolean isSyncing = false;
    public static int retryCount = 0;
    public static boolean isNetworkAvailable = true;
    public static long lastRequestTime = 0;
    public static long lastHeartbeatTime = 0;
    public static String lastMessage = "";
    public static boolean isAutoPlay = true;
    public static int pageIndex = 0;
    public static int pageSize = 0;
    public static boolean isRecording = false;
    public static boolean isMuted = false;
    public static long startTime = 0;
    public static long endTime = 0;
    public static boolean isRunning = true;
    public static long pauseTime = 0;


    /**
     * Starts as an empty RoomInfo instead of null, so it can be read before any room is entered.
     */
    public static RoomInfo currentRoomInfo = new RoomInfo();
    public static boolean isInRoom = false;
    public static boolean isOnMic = false;
    /** The room chat's welcome lines were shown (once per run). */
    public static boolean defaultChatMsgShown = false;
    public static long hostUid = 0;

    /**
     * A separate in-memory AppConfig from appConfigProperty; both start as distinct new instances
     * and nothing here keeps them in step.
     */
    public static AppConfig appConfig = new AppConfig();
    public static String userNickname = "";
    public static String userAvatarUrl = "";
    public static String userCountry = "";
    public static boolean isFirstLaunch = true;
    public static int giftCount = 0;
    /**
     * Both room items stay null until some other code assigns them.
     */
    public static  HomeRoomListItemInfo homeRoomItem = null;
    public static  HomeRoomListItemInfo recommendedRoomItem = null;
    public static  int badgeCount = 0;

    /**
     * 首次打开累计充值
     */
    public static final BooleanProperty firstOpenTotalRechargeProperty = new BooleanProperty("firstOpenTotalRecharge", true);

    /**
     * 首次打开的充值动画
     */
    public static final BooleanProperty firstAnimTotalRechargeProperty = new BooleanProperty("firstAnimTotalRecharge", true);

    public static final BooleanProperty sendNotTipsProperty = new BooleanProperty("sendNotTips",false);

    public static final BooleanProperty buyNotTipsProperty = new BooleanProperty("buyNotTips",false);
    public static final BooleanProperty danmaOpenProperty = new BooleanProperty("danmaOpen",false);

    /**
     * The key uses double underscores, like the skip and agreement flags below.
     */
    public static final StringProperty giftPrefixProperty = new StringProperty("__giftPrefix__","");
    public static  boolean isGiftLoaded = true;

    /**
     * Holds a HashMap from Long keys to String values, starting empty, under the key "roombgs".
     */
    public static final ObjectProperty<HashMap<Long, String>> roomBackgroundsProperty = new ObjectProperty<>("roombgs", new TypeToken<HashMap<Long, String>>() {}.getType(), new HashMap<Long, String>());

    public static final ObjectProperty<GiftConfig> giftConfigProperty = new ObjectProperty<>("GiftConfig", GiftConfig.class, new GiftConfig());

    //是否跳过
    public static final BooleanProperty isSkipProperty = new BooleanProperty("__isSkip__",false);

    //是否跳过
    public static final BooleanProperty isSkipTipProperty = new BooleanProperty("__isSkipTip__",false);

    //是否已经同意Youtobe
    public static final BooleanProperty isYoutobeAgreeProperty = new BooleanProperty("__isyoutobeAgree__",false);
    /**
     * Its starting value is null, unlike the other object properties here, which start with an
     * empty instance.
     */
    public static final ObjectProperty<NewUserRewordItem> newUserRewardItemProperty = new ObjectProperty<>("newUserRewordItem", NewUserRewordItem.class, null);
}
