/*
 * Serializable simple chat entry: an int type from six constants, the room user involved, and text
 * kept as CharSequence so styling can travel with it.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

public class ChatSimpleInfo implements Serializable {
    public static final int TYPE_FOCUS = 1;
    public static final int TYPE_MIC = 2;
    public static final int TYPE_CHAT = 3;
    public static final int TYPE_HOSTTASK_GUIDE = 4;
    public static final int TYPE_LUCKYGIFT_GUIDE = 5;
    public static final int TYPE_LUDO_CREATE = 6;
    public int type;
    public RoomUserInfo userInfo;
    public CharSequence content;
}
