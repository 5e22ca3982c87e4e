/*
 * Pairs a room user with an integer count; no behavior.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * 用户中有计数的内容
 */
public class UserCountInfo {
    public RoomUserInfo userInfo;
    public int count;
}
