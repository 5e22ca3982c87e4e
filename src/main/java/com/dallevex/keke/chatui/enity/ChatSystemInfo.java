package com.dallevex.keke.chatui.enity;

import java.io.Serializable;

/**
 * Title: ChatSystemInfo
 * <p>
 * Description: 系统消息,连唱,进房欢迎,PK引导
 * <p>
 */
public class ChatSystemInfo implements Serializable {
    /**
     * 0 is also the int default, so an unset type is shown as a system message.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_WELCOME_NEWUSER = 2;
    public static final int TYPE_PK_GUIDE = 3;
    public static final int TYPE_GOLD_EXAM = 4;
    public static final int TYPE_OPEN_WEB = 5;
    public static final int TYPE_SING_END = 6;
    public static final int TYPE_LUCKY_MSG = 7;
    public static final int TYPE_LUDO_OVER = 8;

    //系统消息
    public CharSequence content;//消息内容
    public String toUrl;//URL 的跳转
    public int jumpWebType; //跳转Web 类型
    public String title;//标题文字
    public int type;//消息类型

    /**
     * While this is 0 or below, the holder offers the welcome button to other users.
     */
    public int clickNum; // 点击的次数
    /**
     * Compared with the current user's uid, so the welcome button is never offered on your own
     * entry.
     */
    public long uid;//用户的UID
    public long playerId;//主播id
    public long gameRoomId;//房间ID
    public long giftId;//礼物Id
    public String buttonText;//按钮的文字
}
