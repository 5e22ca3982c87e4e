/*
 * Serializable record of one stored room chat message: its type code, content, sender identity,
 * permission, level and aristocracy fields, bubble id, fan-group medal and display titles.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.user.FansGroupMemberMedal;
import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class RoomHistoryMsgItem implements Serializable {
    public int type;//1.文字 2.进房 3. 表情， 4.礼物 5 房管  6.userCommandResp 10 全服广播 11主播切歌
    public String content;//对应type ，1  是文字  ， 其他类型 是json
    public String nick;
    public long userId;//用户id
    public String avatar;//头像
    public boolean showNickColor;
    public int pmsn;//权限
    public int richLevel; // 用户土豪等级（0-73）
    public int charmLevel; // 用户魅力等级（0-73）
    public int aristocracyLevel;//贵族等级
    public String aristocracyIcon;
    public long chatBubbleId;
    public FansGroupMemberMedal fansGroupMemberMedal;
    public List<UserIconBean> displayTitles;//显示的标题（从权限中获取）

    /**
     * Shows only type, content, nick, userId and the two level fields; avatar, permission,
     * aristocracy, bubble, medal and titles are left out of the text.
     */
    @Override
    public String toString() {
        return "RoomHistoryMsgItem{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", nick='" + nick + '\'' +
                ", userId=" + userId +
                ", richLevel=" + richLevel +
                ", charmLevel=" + charmLevel +
                '}';
    }
}
