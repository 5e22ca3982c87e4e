/*
 * Holds the string names of analytics events that callers pass to AnalyticsTracker and
 * FirstTimeTracker. Only the values reach Firebase, so changing a value makes it log as a
 * different event while the constant name stays the same. Several FIRST_ values are exactly the
 * name FirstTimeTracker.trackFirstTime builds by putting First in front of another constant's
 * value, so those pairs must be changed together.
 */
package com.melnotia.maimai.analytics;

public class EventNames {
    /**
     * Equals "First" + SHOW_LOGINPAGE, the name that trackFirstTime(SHOW_LOGINPAGE) logs once per
     * user id.
     */
    public static final String FIRST_SHOW_LOGINPAGE = "FirstShow_Loginpage";
    public static final String SHOW_LOGINPAGE = "Show_Loginpage";
    public static final String CLICK_FACEBOOK = "Click_Facebook";
    /**
     * "First" + CLICK_FACEBOOK; the Google, Mobile and Snapchat click pairs around it follow the
     * same rule.
     */
    public static final String FIRST_CLICK_FACEBOOK = "FirstClick_Facebook";
    public static final String FIRST_CLICK_GOOGLE = "FirstClick_Google";
    public static final String CLICK_GOOGLE = "Click_Google";
    public static final String FIRST_CLICK_MOBILE = "FirstClick_Mobile";
    public static final String CLICK_MOBILE = "Click_Mobile";
    public static final String CLICK_SNAPCHAT = "Click_Snapchat";
    public static final String FIRST_CLICK_SNAPCHAT = "FirstClick_Snapchat";

    /**
     * "First" + LOGIN, so trackFirstTime(LOGIN) logs this value once per user id.
     */
    public static final String FIRST_LOGIN = "FirstLogin"; //登录
    /**
     * Not built by the prefix rule: "First" + MOBILE_LOGIN would be FirstMobileLogin, so
     * trackFirstTime never produces this value and it must be logged by this exact name.
     */
    public static final String MOBILE_FIRST_LOGIN = "MobileFirstLogin";//手机号登录()
    public static final String MOBILE_LOGIN = "MobileLogin";//手机号登录(非首次)
    /**
     * Like MOBILE_FIRST_LOGIN, First sits in the middle, so neither this value nor the Google and
     * Snapchat ones below it come out of trackFirstTime applied to FACEBOOK_LOGIN and its
     * neighbours.
     */
    public static final String FACEBOOK_FIRST_LOGIN = "FacebookFirstLogin";//fb登录()
    public static final String GOOGLE_FIRST_LOGIN = "GoogleFirstLogin";//googl登录()
    public static final String SNAPCHAT_FIRST_LOGIN = "SnapchatFirstLogin";//snapchat登录()
    public static final String LOGIN = "Login";//登录

    public static final String FACEBOOK_LOGIN = "FacebookLogin";//fb登录(非首次)
    public static final String GOOGLE_LOGIN = "GoogleLogin";//googl登录(非首次)
    public static final String SNAPCHAT_LOGIN = "SnapchatLogin";

    public static final String FIRST_SHOW_PROFILEPAGE = "FirstShow_Profilepage";//个人信息页
    public static final String FACEBOOK_LOGIN_CANCEL = "FacebookLogin_Cancel";//facebook登录fb取消
    public static final String FACEBOOK_LOGIN_FAIL = "FacebookLogin_Fail";//facebook登录fb失败
    public static final String FACEBOOK_LOGIN_SUCCESS_KITO_LOGIN_FAIL = "FacebookLoginSuccess_KitoLoginFail";//facebook成功,登录失败
    public static final String GOOGLE_LOGIN_FAIL = "GoogleLogin_Fail";//google登录失败
    public static final String SNAPCHAT_LOGIN_FAIL = "SnapchatLogin_Fail";//snapchat登录失败
    public static final String SNAPCHAT_LOGIN_CANCEL = "SnapchatLogin_Cancel";//snapchat取消登录
    public static final String SNAPCHAT_LOGIN_SUCCESS_KITO_LOGIN_FAIL = "SnapchatLoginSuccess_KitoLoginFail";//snapchat登录成功，kitokito登录失败
    public static final String SHOW_TASK = "Show_Task";//首页任务
    public static final String SHOW_FIRSTPAGE = "Show_Firstpage";
    public static final String SHOW_STORE = "Show_Store";
    public static final String SHOW_TAROT = "Show_Tarot";
    public static final String SHOW_ARISTOCARY = "Show_Aristocary";
    public static final String SHOW_FAMILY = "Show_Family";
    public static final String SHOW_INVITATION = "Show_Invitation";
    public static final String SHOW_COUPLE = "Show_Couple";
    public static final String SHOW_LEVEL = "Show_Level";
    public static final String SHOW_RECHARGE = "Show_Recharge";//充值页
    public static final String SHOW_EXCHANGE = "Show_Exchange";//兑换
    public static final String SHOW_HOST_CENTER = "Show_HostCenter";//主播中心
    public static final String SHOW_1v1_CHAT = "Show_1v1Chat";//1v1聊天
    public static final String SHOW_PARTY = "Show_Party";//语音房
    public static final String CLICK_DREAMVOICE = "Click_Dreamvoice";//澳洲声音
    public static final String CLICK_LUCKYWHEEL = "Click_Luckywheel";//幸运转盘

    public static final String ENTER_ROOM_START1 = "EnterRoom_Start1";
    public static final String CLICK_TAROT = "Click_Tarot";//星座
    /**
     * Lower-case snake form, unlike most values. Names are matched as exact strings, so
     * Share_Room_Click would be a separate event.
     */
    public static final String SHARE_ROOM_CLICK = "share_room_click";//分享房间
    public static final String SHARE_ROOM_CLICK_SUCCESS = "share_room_click_success";//分享房间

    /**
     * These values begin with User, so trackFirstTime cannot build them from another constant;
     * callers must pass them directly.
     */
    public static final String USER_FIRST_LOGIN = "UserFirstLogin";
    public static final String USER_FIRST_SHOW_PROFILEPAGE = "UserFirstShow_Profilepage";
    public static final String USER_FIRST_LOGIN_PHONE = "UserFirstLoginPhone";//手机登录
    public static final String USER_FIRST_LOGIN_GOOGLE = "UserFirstLoginGoogle";//谷歌登录
    public static final String CLICK_1V1_CHAT_CALL = "Click_1V1Chat_Call";//1V1call应答
    public static final String CLICK_VOICE_ENTRY_GUIDE = "Click_Voice_EntryGuide";//点击 语音房教程

    public static final String USER_FIRST_LOGIN_SNAPCHAT = "UserFirstLoginSnapChat";//snapchat登录()
    public static final String USER_FIRST_LOGIN_FB = "UserFirstLoginFB";//fb登录()
    public static final String USER_FIRST_LOGIN_FINISH = "UserFirstLoginFinish";//填写完用户信息的注册成功
    public static final String CLICK_FIRSTPAGE_ENTRY_GUIDE = "Click_Firstpage_EntryGuide";//点击首页教程
    public static final String CLICK_ROOM_BROADCAST = "Click_Room_Broadcast";//房间广播

    public static final String CLICK_WELCOME = "Click_Welcome";//新手任务
    public static final String CLICK_FIRSTPAGE_BROADCAST = "Click_Firstpage_Broadcast";//大厅广播
    public static final String CLICK_FIRSTPAGE_LEADERBOARD = "Click_Firstpage_Leaderboard";//点击 大厅 榜单
    public static final String CLICK_STARTUP_PAGE = "Click_StartupPage";//点击 启动页 按钮
    public static final String CLICK_FIRSTPAGE_RECOMMENDED_USERS = "Click_Firstpage_RecommendedUsers";//点击首页推荐主播

    public static final String CLICK_1V1_CHAT = "Click_1V1Chat";//点击1v1列表
    public static final String CLICK_SYSTEM_MESSAGE = "Click_SystemMessage";//点击系统消息
    public static final String CLICK_RECHARGE_GIFT_PACKAGE = "Click_Recharge_GiftPackage";//点击 充值页 礼包

    /**
     * The value ends in lower-case ad. Since names are compared exactly, the casing must be kept
     * if this is logged elsewhere.
     */
    public static final String CLICK_ROOM_AD = "Click_Room_ad";//点击房间 广告
    public static final String CLICK_ROOM_COUNTDOWN = "Click_Room_Countdown";//点击房间 倒计时条
    public static final String CLICK_MESSAGE_BANNER = "Click_Message_Banner";//点击 消息 banner
    public static final String SHOW_HOST_TASK = "Show_Host_task";//主播任务
    public static final String CLICK_EVENT_POPUP = "Click_EventPopup";    //点击活动弹框
    public static final String SHOW_VOICE_RECORDINGPAGE = "Show_Voice_Recordingpage";    //语音录制页
    public static final String SHOW_KITO_LOTTERY = "Show_KitoLottery";//弘他兑换页
    public static final String CLICK_ROOM_MESSAGE_BANNER = "Click_Room_Message_Banner";//房间banner
    public static final String SHOW_GOLD_LOTTERY = "Show_GoldLottery";//金币抽奖
    public static final String CLICK_ROOM_MESSAGE = "Click_Room_Message";//房间消息
    public static final String SHOW_LUCKYWHEEL = "Show_Luckywheel";//点击 幸运转盘
    public static final String CLICK_LUCKY_GOLD_SEND = "Click_LuckyGold_Send";//点击 免费金币
    public static final String SHOW_PK_SQUARE = "Show_PKSquare";//点击 pk广场
    public static final String CLICK_ROOM_TOP_BROADCAST = "Click_Room_TopBroadcast";//房间 顶部广播
    public static final String CLICK_ROOM_FOLLOW_BUTTON = "Click_Room_FollowButton";//点击房间关注
    public static final String CLICK_ROOM_TASK = "Click_Room_Task";//点击房间 任务
    public static final String CLICK_LUCKY_GOLD_FLOAT = "Click_LuckyGold_Float";//幸运金币悬浮框
    public static final String CLICK_ROOM_STORE = "Click_Room_Store";

    public static final String CLICK_PK = "Click_Pk";//点击pk邀请
    /**
     * HomePage has neither a Show_ nor a Click_ prefix; like every value here, it is only a string
     * handed to the tracker.
     */
    public static final String HOME_PAGE = "HomePage";

    /**
     * With GOOGLE_LOGIN_FAIL, these give Google sign-in the same cancel, fail and later-login-fail
     * names that Facebook and Snapchat have above.
     */
    public static final String GOOGLE_LOGIN_CANCEL = "GoogleLogin_Cancel";//google取消登录
    public static final String GOOGLE_LOGIN_SUCCESS_KITO_LOGIN_FAIL = "GoogleLoginSuccess_KitoLoginFail";//google登录成功,kitokito登录失败

}
