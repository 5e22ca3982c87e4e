/*
 * Serializable wrapper around one RoomUserInfo, tInfo, with no behavior.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomUserInfoNotify implements Serializable {

    public RoomUserInfo tInfo;        // 需要变更的用户信息
}
