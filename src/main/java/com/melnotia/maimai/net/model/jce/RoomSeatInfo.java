package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSeatInfo implements Serializable {
    public int iId;   // 麦位ID
    public int eMIC;       // 麦状态， 0-闲置， 1-使用中
    public int eState;     // 麦克锁状态， 0-正常， 1-关闭
    public int iState;     // 第三方麦状态, 0表示解锁 1表示静音
    public int eMusic;     // 第三方麦克锁状态， 0-正常， 1-关闭

    public RoomSeatInfo() {
    }

    /**
     * Arguments go in field order; all five are ints, so a swapped pair still compiles.
     */
    public RoomSeatInfo(int iId, int eMIC, int eState, int iState, int eMusic) {
        this.iId = iId;
        this.eMIC = eMIC;
        this.eState = eState;
        this.iState = iState;
        this.eMusic = eMusic;
    }
}
