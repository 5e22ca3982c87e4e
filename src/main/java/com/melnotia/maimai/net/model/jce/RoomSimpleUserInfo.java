/*
 * Serializable compact user record (ids, name, avatar, relation, gender, birthday, level, bubble
 * id, titles) with a conversion into RoomUserInfo.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class RoomSimpleUserInfo implements Serializable {
    public long uid;
    public long kitoId;
    public String nickname;
    public String avatar;
    public int relation;

    public int gender;

    public int birthday;

    public int aristocracyLevel;

    public long chatBubbleId;

    public List<UserIconBean> displayTitles;

    /**
     * Copies only uid, avatar, nickname, aristocracyLevel and kitoId narrowed to int; relation,
     * gender, birthday, chatBubbleId and displayTitles are left at RoomUserInfo defaults.
     */
    public RoomUserInfo toRoomUserInfo(){
        RoomUserInfo info = new RoomUserInfo();
        info.lUid = uid;
        info.sAvatar = avatar;
        info.iMMId = (int) kitoId;
        info.sNickName = nickname;
        info.aristocracyLevel = aristocracyLevel;
        return info;
    }
}
