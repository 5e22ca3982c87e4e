/*
 * Holds the string names that address components and their actions on the CC bus, grouped by
 * feature, together with the parameter and result keys some actions use. A call matches only when
 * the strings agree exactly on both sides, including case. AppRouter and ModuleLauncher write many
 * of these same values as literals, so they and the receiving components must change together with
 * these constants. The int constants codeOne to codeSixteen hold the values 1 to 16.
 */
package com.melnotia.maimai.components;

/**
 * 各组件路由key定义
 */

public class RouteKeys {
    /**
     * app 组件
     */
    public static final String appComponent = "AppComponent";
    /**
     * Value of the action sent by AppRouter.openWeb, which passes its data under "url" and "title"
     * rather than under this string.
     */
    public static final String appOpenWeb = "AppOpenWeb";
    public static final String appOpenServicePage = "AppOpenServicePage";
    public static final String appLogout = "AppLogout";
    public static final String appOpenPrivacyPage = "AppOpenPrivacyPage";
    public static final String appOpenPrivacyEuroPage = "AppOpenPrivacyEuroPage";
    public static final String appGoHomePage = "AppGoHomePage";
    public static final String appNewUser = "AppNewUser";
    public static final String appGoRecharge = "AppGoRecharge";
    /**
     * Sent by AppRouter.goPersonalPage with the uid under the key "uid".
     */
    public static final String appGoPersonalPage = "AppGoPersonalPage";
    public static final String appGoUserEdit = "AppGoUserEdit";
    /**
     * Unlike its neighbours, this value carries the "ANAME_App_" prefix, so the field name does
     * not show the exact string; callers should use the constant.
     */
    public static final String appGoTask = "ANAME_App_GoTask";
    public static final String appGoRoomWithLudo = "AppGoRoomWithLudo";
    /**
     * The value ends in upper-case "FAQ" while the field name does not. Matching is
     * case-sensitive, so the value must be copied exactly.
     */
    public static final String appGoFaq = "AppGoFAQ";
    /**
     * AppRouter uses this string both as the action name and as the key for the uid.
     */
    public static final String appOpenRoomUserDialog = "AppOpenRoomUserDialog";
    /**
     * Like the dialog route, this string serves both as the action name and as the key for the
     * room id in AppRouter.goRoom.
     */
    public static final String appGoRoom = "AppGoRoom";
    /**
     * Used both as the action name and as the result key in AppRouter.isRoomActivity, which falls
     * back to false when the key is absent.
     */
    public static final String appIsRoomActivity = "AppIsRoomActivity";

    public static final String appRoomIconRotate = "AppRoomIconRotate";
    public static final String appRoomBox = "AppRoomBox";
    public static final String appRedPackage = "AppRedPackage";

    /**
     * Each constant equals the number in its name, running from 1 to 16 with no gaps.
     */
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    public static final int codeFour = 4;
    public static final int codeFive = 5;
    public static final int codeSix = 6;
    public static final int codeSeven = 7;
    public static final int codeEight = 8;
    public static final int codeNine = 9;
    public static final int codeTen = 10;
    public static final int codeEleven = 11;
    public static final int codeTwelve = 12;
    public static final int codeThirteen = 13;
    public static final int codeFourteen = 14;
    public static final int codeFifteen = 15;
    public static final int codeSixteen = 16;


    /**
     * 登入组件
     */
    public static final String loginComponent = "LoginComponent";
    /**
     * Sent by both AppRouter.goLogin and ModuleLauncher.goLogin, so renaming it means changing
     * both literals.
     */
    public static final String loginGoLogin = "LoginGoLogin";
    public static final String loginLogout = "LoginLogout";
    public static final String loginGetUser = "LoginGetUser";
    /**
     * ModuleLauncher.initLoginAndChat sends this before the single-chat init.
     */
    public static final String loginInit = "LoginInit";


    /**
     * roulette 组件
     */
    public static final String rouletteComponent = "RouletteComponent";
    /**
     * ModuleLauncher sends the init action with an activity, and open, close and clear without
     * one.
     */
    public static final String rouletteInit = "RouletteInit";
    public static final String rouletteOpen = "RouletteOpen";
    public static final String rouletteClose = "RouletteClose";
    public static final String rouletteClear = "RouletteClear";

    public static final String tarotComponent = "TarotComponent";
    /**
     * Tarot has a toggle action where roulette has an open action, so one shared helper could not
     * cover both sets.
     */
    public static final String tarotToggle = "TarotToggle";
    public static final String tarotInit = "TarotInit";
    public static final String tarotClose = "TarotClose";
    public static final String tarotClear = "TarotClear";

    /**
     * luckyBox
     */
    public static final String luckyBoxComponent = "LuckyBoxComponent";
    /**
     * A parameter key rather than an action; it carries the boolean passed to
     * ModuleLauncher.initLuckyBox.
     */
    public static final String luckyBoxInitKeyGetInfo = "LuckyBoxInitKeyGetInfo";
    public static final String luckyBoxInit = "LuckyBoxInit";
    public static final String luckyBoxClose = "LuckyBoxClose";
    public static final String luckyBoxToggle = "LuckyBoxToggle";
    public static final String luckyBoxClear = "LuckyBoxClear";
    /**
     * These four values carry no component prefix, so they must be matched exactly as written.
     */
    public static final String boxClose = "Box_close";
    public static final String boxOpen = "Box_open";
    public static final String boxResultOpen = "Box_result_open";
    public static final String boxResultClose = "Box_result_close";


    /**
     * Lucky Number
     */
    public static final String luckyNumberComponent = "LuckyNumberComponent";
    public static final String luckyNumberInit = "LuckyNumberInit";
    public static final String luckyNumberOpen = "LuckyNumberOpen";
    public static final String luckyNumberClose = "LuckyNumberClose";
    public static final String luckyNumberClear = "LuckyNumberClear";
    /**
     * lottery
     */
    public static final String lotteryComponent = "LotteryComponent";
    /**
     * Also used as the parameter key for the tab in ModuleLauncher.initLottery, while the toggle
     * action uses "tab".
     */
    public static final String lotteryInit = "LotteryInit";
    public static final String lotteryClose = "LotteryClose";
    public static final String lotteryToggle = "LotteryToggle";
    public static final String lotteryClear = "LotteryClear";

    /**
     * pk
     */
    public static final String pkComponent = "PKComponent";
    public static final String pkOpenPkSquare = "ANAME_Pk_openPkSquare";
    public static final String pkClosePkSquare = "ANAME_Pk_closePkSquare";
    public static final String pkBoxResultOnStart = "ANAME_Pk_Box_result_onStart";
    public static final String pkBoxResultOnResume = "ANAME_Pk_Box_result_onResume";
    public static final String pkBoxResultOnStop = "ANAME_Pk_Box_result_onStop";


    /**
     * singleChat
     */
    public static final String singleChatComponent = "SingleChatComponent";
    /**
     * ModuleLauncher.initLoginAndChat reaches this through initSingleChat.
     */
    public static final String singleChatInit = "SingleChatInit";
    public static final String singleChatCall = "SingleChatCall";
    /**
     * These three are parameter keys for the call action, holding a long uid, a String name and a
     * long price.
     */
    public static final String singleChatUid = "SingleChatUid";
    public static final String singleChatName = "SingleChatName";
    public static final String singleChatPrice = "SingleChatPrice";
    /**
     * A result key, read after the action singleChatChatting below; the two values differ and must
     * not be swapped.
     */
    public static final String singleChatIsChatting = "SingleChatIsChatting";
    public static final String singleChatChatting = "SingleChatChatting";
    /**
     * Holds the same value as singleChatInPageKey, because ModuleLauncher.isSingleChatInPage uses
     * one string as both action and result key. Changing only one constant would make them differ.
     */
    public static final String singleChatInPageQuery = "SingleChatInPage";

    public static final String singleChatClose = "SingleChatClose";
    public static final String singleChatInPageKey = "SingleChatInPage";

    /**
     * RedPackage
     */
    public static final String redPackageComponent = "RedPackageComponent";
    /**
     * The red-package set has a create action in place of open and close.
     */
    public static final String redPackageInit = "RedPackageInit";
    public static final String redPackageCreate = "RedPackageCreate";
    public static final String redPackageClear = "RedPackageClear";

    /**
     * Flow task
     */
    public static final String flowTaskComponent = "FlowTaskComponent";
    /**
     * Flow task has only init and clear actions.
     */
    public static final String flowTaskInit = "FlowTaskInit";
    public static final String flowTaskClear = "FlowTaskClear";


    /**
     * Dice
     */
    public static final String diceComponent = "DiceComponent";
    public static final String diceInit = "DiceInit";
    public static final String diceClear = "DiceClear";
    public static final String diceOpen = "DiceOpen";
    public static final String diceClose = "DiceClose";


    /**
     * Vote
     */
    public static final String voteComponent = "VoteComponent";
    public static final String voteInit = "VoteInit";
    public static final String voteOpen = "VoteOpen";
    /**
     * Vote adds a "VoteRect" action to the usual init, open, close and clear set.
     */
    public static final String voteRect = "VoteRect";
    public static final String voteClose = "VoteClose";
    public static final String voteClear = "VoteClear";


    /**
     * Vegetable
     */
    public static final String vegetableComponent = "VegetableComponent";
    public static final String vegetableInit = "VegetableInit";
    public static final String vegetableOpen = "VegetableOpen";
    public static final String vegetableClose = "VegetableClose";
    public static final String vegetableClear = "VegetableClear";


    /**
     * Sing
     */
    public static final String singComponent = "SingComponent";
    public static final String singInit = "SingInit";
    public static final String singOpenSearch = "SingOpenSearch";
    /**
     * Sing uses open-search, is-playing and destroy actions instead of open and close; the quran
     * set below follows the same pattern.
     */
    public static final String singIsPlaying = "SingIsPlaying";
    public static final String singClear = "SingClear";
    public static final String singDestroy = "SingDestroy";


    /**
     * Car
     */
    public static final String carComponent = "CarComponent";
    /**
     * Car follows the plain init, open, close and clear set.
     */
    public static final String carInit = "CarInit";
    public static final String carOpen = "CarOpen";
    public static final String carClose = "CarClose";
    public static final String carClear = "CarClear";


    /**
     * Regiment
     */
    public static final String regimentComponent = "RegimentComponent";
    /**
     * All three regiment actions are openers, and there is no init or clear.
     */
    public static final String regimentOpenDialog = "RegimentOpenDialog";
    public static final String regimentOpenMyRegiment = "RegimentOpenMyRegiment";
    public static final String regimentOpenActivity = "RegimentOpenActivity";


    /**
     * quran
     */
    public static final String quranComponent = "QuranComponent";
    public static final String quranInit = "QuranInit";
    public static final String quranOpenSearch = "QuranOpenSearch";
    public static final String quranIsPlaying = "QuranIsPlaying";
    public static final String quranClear = "QuranClear";
    public static final String quranDestroy = "QuranDestroy";

    /**
     * ludo
     */
    public static final String ludoComponent = "LudoComponent";
    /**
     * Ludo adds a square action. Entering a room with ludo goes through appGoRoomWithLudo in the
     * app group instead.
     */
    public static final String ludoSquare = "LudoSquare";
    public static final String ludoInit = "LudoInit";
    public static final String ludoClose = "LudoClose";
    public static final String ludoClear = "LudoClear";
    public static final String ludoOpen = "LudoOpen";

    /**
     * Big Winner
     */
    public static final String bigWinnerComponent = "BigWinnerComponent";
    /**
     * Big winner follows the plain init, open, clear and close set.
     */
    public static final String bigWinnerInit = "BigWinnerInit";
    public static final String bigWinnerOpen = "BigWinnerOpen";
    public static final String bigWinnerClear = "BigWinnerClear";
    public static final String bigWinnerClose = "BigWinnerClose";


    /**
     * Month Card
     */
    public static final String monthCardComponent = "MonthCardComponent";
    public static final String monthCardInit = "MonthCardInit";
    /**
     * Sent by ModuleLauncher.openMonthCard together with an activity as context.
     */
    public static final String monthCardOpen = "MonthCardOpen";
    public static final String monthCardClose = "MonthCardClose";

}
