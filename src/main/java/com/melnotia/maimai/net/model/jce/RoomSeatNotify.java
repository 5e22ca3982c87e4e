/*
 * Serializable notice pairing an operator RoomUserInfo with a single RoomSeatInfo.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSeatNotify implements Serializable {

    public RoomUserInfo tOPerator;    // 当主将此消息单独发送给某个用户时, 表明该用户的麦克可以开关
    public RoomSeatInfo tSeatInfo;
}
