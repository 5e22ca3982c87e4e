/*
 * Serializable profile record holding identity, appearance, level, medal, skill and family fields
 * for one user, with a method that projects part of it into a RoomUserInfo.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.FansGroupMedal;

import java.io.Serializable;
import java.util.List;

public class RoomCardUserInfo implements Serializable {
    public long uid;
    public long kitoId;
    public String nickname;
    public String avatar;

    public int gender;

    public int birthday;

    public String profileIcon;
    public String profileStartColor;
    public String profileEndColor;

    public String richIcon;
    public int richLevel;

    public String charmIcon;
    public int charmLevel;

    public int aristocracyLevel;

    public FansGroupMedal fansGroupMedal;

    public int medalNum;

    public List<HostSkill> skills;

    public List<String> medalList;

    public int relation;
    public Family family;

    public boolean officialHost;

    public boolean showNickColor;

    /**
     * Builds a new RoomUserInfo on each call, copying uid, avatar, nickname, three level fields
     * and showNickColor; gender, birthday, medals, skills and family are not carried over, and
     * RoomUserInfo's own defaults for head, horse and seatLightWave remain.
     */
    public RoomUserInfo toRoomUserInfo() {
        RoomUserInfo info = new RoomUserInfo();
        info.lUid = uid;
        info.sAvatar = avatar;
        // The narrowing cast keeps only the low 32 bits of kitoId: a value above
        // Integer.MAX_VALUE, such as 2147483648, becomes -2147483648.
        info.iMMId = (int) kitoId;
        info.sNickName = nickname;
        info.aristocracyLevel = aristocracyLevel;
        info.iRichLevel = richLevel;
        info.iCharmLevel = charmLevel;
        info.showNickColor = showNickColor;
        return info;
    }
}
