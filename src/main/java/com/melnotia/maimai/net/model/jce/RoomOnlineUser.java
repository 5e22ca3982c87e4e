/*
 * Serializable per-user record of uid, avatar, nickname, aristocracy level and icon, plus a
 * roomSeatUrl String, with no behavior.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomOnlineUser implements Serializable {
    public long uid;
    public String avatar;
    public String nickname;

    // 贵族图标资源等级
    public int aristocracyLevel;          // 贵族等级
    public String aristocracyIcon;        // 贵族图标
    public String roomSeatUrl;          /*在线用户浮层节点特效*/
}
