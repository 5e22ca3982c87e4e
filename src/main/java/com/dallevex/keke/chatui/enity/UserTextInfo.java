/*
 * Pairs a room user with CharSequence content; no behavior.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * 带有需要格式化的字符串的内容
 */
public class UserTextInfo {
    public RoomUserInfo userInfo;
    public CharSequence content;
}
