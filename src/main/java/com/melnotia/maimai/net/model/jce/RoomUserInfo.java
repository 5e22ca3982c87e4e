/*
 * Serializable, mutable description of one user inside a room: identity, levels, cosmetic
 * equipment, aristocracy, titles and flags. Four constructors build it empty, from a SenderInfo,
 * from a UserInfo, or from twelve explicit values, and each conversion fills only the fields its
 * source shares, leaving the rest at their defaults. head, horse and seatLightWave start as fresh
 * objects, while the other reference fields start null.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.user.FansGroupMemberMedal;
import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class RoomUserInfo implements Serializable {
    public long lUid;
    public String sNickName;
    public String sAvatar;
    public int iMMId;
    public int iRichLevel;    // 财富等级
    public int iCharmLevel;   // 魅力值
    /**
     * Initialized to a new instance, so code reading head on a default-built object gets an empty
     * EquipInfo instead of null; the twelve-argument constructor overwrites it with whatever is
     * passed, null included.
     */
    public EquipInfo head = new EquipInfo();  //头像框
    public long likeValue;    //点赞数
    public EquipInfo horse = new EquipInfo();  // 入场动画
    public RoomSeatBlockUser blockUser;
    public int aristocracyLevel;
    public String aristocracyIcon;
    public SeatLightWave seatLightWave = new SeatLightWave();
    public HostTask hostTask;               // 主播档期
    public boolean officialHost;            // 是否为官方主播
    public long chatBubbleId;
    public boolean faker;
    public List<UserIconBean> displayTitles;
    public boolean showNickColor;

    public FansGroupMemberMedal fansGroupMemberMedal;

    public RoomUserInfo() {

    }

    /**
     * A null senderInfo yields the same state as the no-arg constructor. iMMId and the rich and
     * charm levels stay 0 because SenderInfo has no such fields, and the avatar comes from the
     * source's avatar field. displayTitles and the medal are shared references, not copies.
     */
    public RoomUserInfo(SenderInfo senderInfo) {
        if (senderInfo != null) {
            this.lUid = senderInfo.lUid;
            this.sNickName = senderInfo.sNickName;
            this.sAvatar = senderInfo.avatar;
            this.aristocracyLevel = senderInfo.aristocracyLevel;
            this.aristocracyIcon = senderInfo.aristocracyIcon;
            this.chatBubbleId = senderInfo.chatBubbleId;
            this.displayTitles = senderInfo.displayTitles;
            this.fansGroupMemberMedal = senderInfo.fansGroupMemberMedal;
            this.showNickColor = senderInfo.showNickColor;
        }
    }

    /**
     * A null userInfo leaves every default in place. Copies the ids, the nickname from sNick, the
     * avatar, the rich, charm and aristocracy values, the chat bubble, titles and nick-color flag;
     * fansGroupMemberMedal, likeValue and the equipment stay at their defaults.
     */
    public RoomUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            this.lUid = userInfo.lUid;
            this.sNickName = userInfo.sNick;
            this.sAvatar = userInfo.sAvatar;
            this.iMMId = userInfo.iMMId;
            this.iRichLevel = userInfo.iRichLevel;
            this.iCharmLevel = userInfo.iCharmLevel;
            this.aristocracyIcon = userInfo.aristocracyIcon;
            this.aristocracyLevel = userInfo.aristocracyLevel;
            this.chatBubbleId = userInfo.chatBubbleId;
            this.displayTitles = userInfo.displayTitles;
            this.showNickColor = userInfo.showNickColor;
        }
    }

    /**
     * Assigns the twelve given values directly, so passing null for head, horse or seatLightWave
     * replaces their non-null defaults; hostTask, titles, flags and the medal keep their defaults.
     */
    public RoomUserInfo(long lUid, String sNickName, String sAvatar, int iMMId, int iRichLevel, int iCharmLevel, EquipInfo head, long likeValue, EquipInfo horse, int aristocracyLevel, String aristocracyIcon, SeatLightWave seatLightWave) {
        this.lUid = lUid;
        this.sNickName = sNickName;
        this.sAvatar = sAvatar;
        this.iMMId = iMMId;
        this.iRichLevel = iRichLevel;
        this.iCharmLevel = iCharmLevel;
        this.head = head;
        this.likeValue = likeValue;
        this.horse = horse;
        this.aristocracyLevel = aristocracyLevel;
        this.aristocracyIcon = aristocracyIcon;
        this.seatLightWave = seatLightWave;
    }

    /**
     * Prints identity, levels, equipment, likeValue and hostTask only; the aristocracy, title,
     * flag and medal fields do not appear.
     */
    @Override
    public String toString() {
        return "RoomUserInfo{" +
                "lUid=" + lUid +
                ", sNickName='" + sNickName + '\'' +
                ", sAvatar='" + sAvatar + '\'' +
                ", iMMId=" + iMMId +
                ", iRichLevel=" + iRichLevel +
                ", iCharmLevel=" + iCharmLevel +
                ", head=" + head +
                ", likeValue=" + likeValue +
                ", horse=" + horse +
                ", hostTask=" + hostTask +
                '}';
    }
}
