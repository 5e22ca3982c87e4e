/*
 * Pairs a room user with a plain String message; no behavior.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * 带有用户和消息文字的内容
 */
public class UserMessageInfo {
    public RoomUserInfo userInfo;
    public String message;
}
