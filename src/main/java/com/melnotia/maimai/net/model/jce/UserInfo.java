/*
 * Full user profile with identity, contact, level, aristocracy, mute and permission fields. clone
 * builds a field-by-field copy that shares list references. isSilent treats silentTime as seconds
 * and compares it with the current clock. toString prints only a subset of the fields.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class UserInfo  implements Serializable {

    /**
     * Gender codes stored in iGender; a new instance starts at SEX_NONE.
     */
    public static final int SEX_NONE = 0;
    public static final int SEX_FEMALE = 1;
    public static final int SEX_MALE = 2;

    public long lUid;
    public int iStatus;
    public int iGrade;
    public String sNick;
    public String sSign;
    public String sAvatar;
    public int iGender = SEX_NONE; //0:保密  1:女  2:男
    public int iBirthday;
    public String sPhone;
    public String sEmail;
    public String sCountry;
    public String sCity;
    public String sLanguage;
    public int iBanTime;
    public int iMMId;

    public long lRich;
    public long lCharm;
    public int iRichLevel;
    public int iCharmLevel;
    public int aristocracyLevel;
    public String aristocracyIcon;
    public String aristocracyName;
    public String aristocracyBgUrl;
    public String aristocracyFrameUrl;
    public List<String> activityMedalList;
    /**
     * Mute end time in seconds; isSilent multiplies it by 1000 before comparing it with
     * System.currentTimeMillis().
     */
    public long silentTime;
    public boolean officialHost; //是否为官方主播
    public boolean singleChatHost; //是否为单聊主播
    public  boolean showExchange;  //是否显示交易规则按钮 show
    public boolean canPublishVoice; //判断是否开通云播客权限
    public long chatBubbleId;

    public List<UserIconBean> displayTitles;
    public boolean showNickColor;
    public boolean distributor;

    public boolean canPublishParty;

    public String silentContent;


    /**
     * Builds a new UserInfo by direct assignment, so no Object.clone call or Cloneable is
     * involved. displayTitles and activityMedalList are shared, so a change to either list shows
     * in both objects. singleChatHost, chatBubbleId, distributor, canPublishParty and
     * silentContent are not assigned, so the copy keeps their defaults of false, 0 or null.
     */
    @Override
    public UserInfo clone() {
        UserInfo userInfo = new UserInfo();

        userInfo.lUid = this.lUid;
        userInfo.iStatus = this.iStatus;
        userInfo.iGrade = this.iGrade;
        userInfo.sNick = this.sNick;
        userInfo.sSign = this.sSign;
        userInfo.sAvatar = this.sAvatar;
        userInfo.iGender = this.iGender;
        userInfo.iBirthday = this.iBirthday;
        userInfo.sPhone = this.sPhone;
        userInfo.sEmail = this.sEmail;
        userInfo.sCountry = this.sCountry;
        userInfo.sCity = this.sCity;
        userInfo.sLanguage = this.sLanguage;
        userInfo.iBanTime = this.iBanTime;
        userInfo.iMMId = this.iMMId;
        userInfo.lRich = this.lRich;
        userInfo.lCharm = this.lCharm;
        userInfo.iRichLevel = this.iRichLevel;
        userInfo.iCharmLevel = this.iCharmLevel;
        userInfo.aristocracyLevel = this.aristocracyLevel;
        userInfo.aristocracyIcon = this.aristocracyIcon;
        userInfo.aristocracyName = this.aristocracyName;
        userInfo.aristocracyBgUrl = this.aristocracyBgUrl;
        userInfo.aristocracyFrameUrl = this.aristocracyFrameUrl;
        userInfo.silentTime = this.silentTime;
        userInfo.officialHost = this.officialHost;
        userInfo.canPublishVoice = this.canPublishVoice;
        userInfo.displayTitles = this.displayTitles;
        userInfo.activityMedalList = this.activityMedalList;
        userInfo.showExchange = this.showExchange;
        userInfo.showNickColor = this.showNickColor;

        return userInfo;
    }

    /**
     * True only while the mute end is still ahead: silentTime 2,000 becomes 2,000,000 ms, and any
     * clock reading past that gives false. silentTime 0 gives 0, which is never above the clock,
     * so it gives false.
     */
    public boolean isSilent(){
        long millis = System.currentTimeMillis();
        if((silentTime * 1000) > millis){
            return true;
        }
        return  false;
    }

    /**
     * Prints the identity, profile, level, aristocracy and mute fields up to canPublishVoice; the
     * lists and flags such as singleChatHost, chatBubbleId and silentContent are left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "lUid=" + lUid +
                ", iStatus=" + iStatus +
                ", iGrade=" + iGrade +
                ", sNick='" + sNick + '\'' +
                ", sSign='" + sSign + '\'' +
                ", sAvatar='" + sAvatar + '\'' +
                ", iGender=" + iGender +
                ", iBirthday=" + iBirthday +
                ", sPhone='" + sPhone + '\'' +
                ", sEmail='" + sEmail + '\'' +
                ", sCountry='" + sCountry + '\'' +
                ", sCity='" + sCity + '\'' +
                ", sLanguage='" + sLanguage + '\'' +
                ", iBanTime=" + iBanTime +
                ", iMMId=" + iMMId +
                ", lRich=" + lRich +
                ", lCharm=" + lCharm +
                ", iRichLevel=" + iRichLevel +
                ", iCharmLevel=" + iCharmLevel +
                ", aristocracyLevel=" + aristocracyLevel +
                ", aristocracyIcon='" + aristocracyIcon + '\'' +
                ", aristocracyName='" + aristocracyName + '\'' +
                ", aristocracyBgUrl='" + aristocracyBgUrl + '\'' +
                ", aristocracyFrameUrl='" + aristocracyFrameUrl + '\'' +
                ", silentTime=" + silentTime +
                ", officialHost=" + officialHost +
                ", canPublishVoice=" + canPublishVoice +
                '}';
    }
}
