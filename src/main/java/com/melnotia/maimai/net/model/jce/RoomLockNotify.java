/*
 * Serializable notice pairing an operator RoomUserInfo with a boolean lock state, isLocked.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomLockNotify implements Serializable {

    public RoomUserInfo tOPerator;    // 操作人员, 可能是从管理员：由add或del调用触发，或者是本人通过房门锁触发
    public boolean isLocked;          // 房间的锁状态
}
