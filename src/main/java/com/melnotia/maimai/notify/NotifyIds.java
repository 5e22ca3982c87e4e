package com.melnotia.maimai.notify;

/**
 * Notify ids of the room and session pushes whose ids the app did not keep (chosen once here), and
 * of the features' pushes (the ids their managers register). The local server in
 * stubs/server compiles this same file, so client and server agree on them. Plain Java only.
 */
public final class NotifyIds {
    private NotifyIds() {
    }

    public static final long ROOM_INFO = 100001L;
    public static final long ROOM_LOCK = 100002L;
    public static final long ROOM_SEAT = 100003L;
    public static final long ROOM_SEAT_ALL = 100004L;
    public static final long ROOM_SEAT_USER = 100005L;
    public static final long ROOM_SEAT_USER_BLOCK = 100006L;
    public static final long ROOM_USER_MIC = 100007L;
    public static final long ROOM_USER_PMSN = 100008L;
    public static final long ROOM_USER_INFO = 100009L;
    public static final long ROOM_ONLINE_UPDATE = 100010L;
    public static final long ROOM_WELCOME = 100011L;
    public static final long ROOM_CUSTOM_MESSAGE = 100012L;
    public static final long ROOM_SYSTEM_MESSAGE = 100013L;
    public static final long ROOM_SYSTEM_MSG_JUMP = 100014L;
    public static final long ROOM_SWITCH_CHAT_PERMISSION = 100015L;
    public static final long ROOM_GOLD_EXAM = 100016L;
    public static final long ENTER_ROOM_USR = 100017L;
    public static final long EXIT_ROOM_USR = 100018L;
    public static final long KICK_ROOM_USR = 100019L;
    public static final long CHANGE_ROOM_TYPE = 100020L;
    public static final long SWITCH_SUB_ROOM = 100021L;
    public static final long PARENT_ROOM_NUM = 100022L;
    public static final long TOKEN_CHANGE = 100023L;
    public static final long SILENT = 100024L;
    public static final long INTERACT = 100025L;
    public static final long HOST = 100026L;
    public static final long HOST_TASK_GUIDE = 100027L;
    public static final long UPDATE_BUBBLE = 100028L;
    public static final long UPDATE_SEAT_LIGHT_WAVE = 100029L;
    public static final long USER_EQUIP_CHANGE = 100030L;
    public static final long USER_LEVEL_UPDATE = 100031L;
    public static final long WHOLE_SERVER_GIFT = 100032L;
    public static final long MULTI_GIFT = 100033L;
    public static final long LUCKY_GIFT_10 = 100034L;
    public static final long LUCKY_GIFT_20 = 100035L;
    public static final long GIFT_DRAW = 100036L;
    public static final long GUARD_GIFT_CONFIG = 100037L;
    public static final long BROADCAST = 100038L;
    public static final long CALL_REPORT = 100039L;
    public static final long GAME_PK_START = 100040L;
    public static final long GAME_PK_SUPPORT = 100041L;
    /** A PK's seats, scores or status changed (a GameInfo). */
    public static final long GAME_PK_STATUS = 100048L;
    /** A PK has ended (a PkResult). */
    public static final long GAME_PK_OVER = 100049L;
    public static final long REGIMENT_ENTER = 100042L;
    public static final long RAMADAN_SHARE_INFO = 100043L;
    public static final long SING_END = 100044L;
    /** The video room's state, answered to the client's poll of this id (VideoPollingTask). */
    public static final long VIDEO_INFO = 120035L;
    /** The Quran room's section on air (QuranStateNotify). */
    public static final long QURAN_STATE = 120032L;
    /** The singing room's whole jukebox (SingNotify). */
    public static final long SING = 120026L;
    /** The singing room's singer track alone (SingStateNotify). */
    public static final long SING_STATE = 120028L;
    /** The singing room's jukebox, answered to the client's poll of this id (SingPollingTask). */
    public static final long SING_POLLING = 120025L;
    /** A message of the room's chat (a user's text, a gift ...), as the chat history keeps it. */
    public static final long ROOM_CHAT_MESSAGE = 100046L;
    /** A seat emoji a user showed, with a game emoji's result. */
    public static final long ROOM_SEAT_EMOJI = 100047L;
    /** A danmaku (DanmakuItem) a user sent, to the room's other users. */
    public static final long ROOM_DANMAKU = 100060L;

    // the features' pushes, with the ids their managers register
    public static final long AIRDROP_ENTER = 110001L;
    public static final long AIRDROP_SEND = 120037L;
    /** A caller's one-to-one call ringing the host (ChatRequestNotify). */
    public static final long SINGLE_CHAT_REQUEST = 120005L;
    /** A one-to-one call's state, to both sides (ChatStateNotify). */
    public static final long SINGLE_CHAT_STATE = 120006L;
    /** A room's tarot game changed, with the player revealed in a round (TarotNotify). */
    public static final long TAROT = 120031L;
    /** A room vote's state and ranking (VoteNotify). */
    public static final long VOTE = 120023L;
    public static final long AIRDROP_RECEIVE = 110003L;
    public static final long RED_PACKAGE_NUMBER = 130001L;
    public static final long FLOW_TASK_PROGRESS = 130003L;
    public static final long BIGWINNER_STATE = 140001L;
    public static final long BIGWINNER_ROUND = 140002L;
    public static final long ROULETTE_STATE = 140003L;
    /** A lucky-number win, to every room's players (the game's danmu). */
    public static final long LUCKY_NUMBER_WIN = 100101L;
    /** The Ludo game's steps, to the room: a game begins, a player joins or leaves, auto play, a shake, a move, the end, the result. */
    public static final long LUDO_BEGIN = 100111L;
    public static final long LUDO_PLAYER = 100112L;
    public static final long LUDO_AUTO = 100113L;
    public static final long LUDO_SHAKE = 100114L;
    public static final long LUDO_MOVE = 100115L;
    public static final long LUDO_END = 100116L;
    public static final long LUDO_RESULT = 100117L;
}
