/*
 * Serializable sender record: uid, nickname, avatar, aristocracy level and icon, chat bubble id,
 * display titles, nick-color flag and fan-group medal; RoomUserInfo's SenderInfo constructor
 * copies all nine fields.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.FansGroupMemberMedal;
import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class SenderInfo implements Serializable {
    public long lUid;
    public String sNickName;
    public String avatar;

    // 贵族图标资源等级
    public int aristocracyLevel;
    public String aristocracyIcon;
    public long chatBubbleId;
    public List<UserIconBean> displayTitles;
    public boolean showNickColor;

    public FansGroupMemberMedal fansGroupMemberMedal;
}
