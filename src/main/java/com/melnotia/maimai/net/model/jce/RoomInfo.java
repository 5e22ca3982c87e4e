/*
 * Serializable, mutable snapshot of a room's state: identifiers, display text, a lock flag,
 * counters, state codes and feature flags, plus four maps keyed by user id, seat id or permission
 * level and an owner RoomUserInfo. The maps and the owner object start as empty instances, so a
 * freshly built object needs no null check on them. clone assigns every declared field into a new
 * object, but it shares the maps and the owner object rather than copying them. toString gives a
 * one-line dump of most fields for logging.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RoomInfo implements Serializable {
    public long prid;               // 房间实例id;
    public String rtcToken;          // "rtc token",
    public long lUid;               // 房主Id
    public long lNo;                // 房间号
    public String sName;            // 房间名
    public String sCoverUrl;        // 背景图,封面图
    public String coverPic;
    public String sNotice;           //公告
    /**
     * Defaults to -1 rather than Java's 0, so an object whose type was never assigned reads as -1.
     */
    public int eType = -1;        // 房间标签
    public boolean bLocked;         // 房间是否锁定
    /**
     * Starts as an empty HashMap, so lookups on a new object return null instead of throwing;
     * clone hands the same instance to the copy.
     */
    public Map<Long, Integer> mPermissions = new HashMap<>();    // 用户权限
    public Map<Integer, RoomSeatInfo> mSeatInfos = new HashMap<>();    // 上麦麦位信息

    public Map<Integer, RoomUserInfo> mSeatUserInfos = new HashMap<>();    // 房间麦位用户信息Map, key-玩家mmid, value-玩家用户信息

    /**
     * Created eagerly, like the maps, so reading owner fields on a default object is never a null
     * dereference.
     */
    public RoomUserInfo tOwnerInfo = new RoomUserInfo();  // 房主信息
    public boolean bOwnerIn;       // 房主当前是否在房间
    public int iUsrNum;             // 当前在房用户数
    public Map<Integer, Integer> mPmsnMaxNum = new HashMap<>();   // 各房间管理级别的最大上限数, key-pmsn, value-在房间最大人数
    public int iDescTime;           // 预计开播时间
    public int iState;             // 房间状态，0-正常播放， 1-系统警告， 2-系统封禁,3-禁止私聊禁图禁视频消息，4.自定义房间静音tip
    public int iOwnerState;       // 房主状态, 0-关播, 1-申请开播, 2-开播
    public int maxSub;             // 房间子房间上线， 0表示无子房间
    public int subCnt;             // 当前子房间数量
    public int subState;          // 当前状态， 0是开启中， 1表示关房中
    public int totalNum;                // 人气
    public int template;                // 房间模板 eg/ 1 轮盘房 和 大星球房
    public int musicState;              // 音乐 0关闭， 1开启
    public int musicTimbre;             // 当前音乐， 0无
    public String content;      // 直播间背景描述
    public boolean likeFeatureEnabled;  // 是否开启点赞功能
    public boolean rouletteEnabled;     //是否开启轮盘

    public boolean subRoomClose = false; //子房房间关房 本地使用参数
    public String passWord="";// 密码

    /**
     * Builds the copy with new RoomInfo() instead of super.clone(), so the class needs no
     * Cloneable and the call never throws CloneNotSupportedException. Primitives and Strings are
     * copied by value or immutable reference, but each map and tOwnerInfo below is the same object
     * in both, making this a shallow copy.
     */
    @Override
    public RoomInfo clone() {
        RoomInfo that = new RoomInfo();
        that.rtcToken = this.rtcToken;
        that.lUid = this.lUid;
        that.lNo = this.lNo;
        that.sName = this.sName;
        that.sCoverUrl = this.sCoverUrl;
        that.sNotice = this.sNotice;
        that.coverPic = this.coverPic;

        that.eType = this.eType;
        that.bLocked = this.bLocked;

        // Shared reference: putting a permission into the clone's map also changes the original,
        // because both fields point to one HashMap.
        that.mPermissions = this.mPermissions;
        that.mSeatInfos = this.mSeatInfos;
        that.mSeatUserInfos = this.mSeatUserInfos;

        // The copy and the original point to one RoomUserInfo, so editing the owner through either
        // is seen by both.
        that.tOwnerInfo = this.tOwnerInfo;
        that.bOwnerIn = this.bOwnerIn;
        that.iUsrNum = this.iUsrNum;
        that.mPmsnMaxNum = this.mPmsnMaxNum;
        that.iDescTime = this.iDescTime;
        that.iState = this.iState;
        that.iOwnerState = this.iOwnerState;
        that.prid = this.prid;
        that.maxSub = this.maxSub;
        that.subCnt = this.subCnt;
        that.subState = this.subState;
        that.totalNum = this.totalNum;
        that.template = this.template;
        that.musicState = this.musicState;
        that.musicTimbre = this.musicTimbre;
        that.content = this.content;
        that.likeFeatureEnabled = this.likeFeatureEnabled;
        that.rouletteEnabled = this.rouletteEnabled;
        that.subRoomClose = this.subRoomClose;
        that.passWord = this.passWord;
        return that;
    }

    /**
     * Lists fields in a fixed order and prints maps and tOwnerInfo through their own toString;
     * coverPic and passWord are not included.
     */
    @Override
    public String toString() {
        return "RoomInfo{" +
                "rtcToken='" + rtcToken + '\'' +
                ", lUid=" + lUid +
                ", lNo=" + lNo +
                ", sName='" + sName + '\'' +
                ", sCoverUrl='" + sCoverUrl + '\'' +
                ", sNotice='" + sNotice + '\'' +
                ", eType=" + eType +
                ", bLocked=" + bLocked +
                ", mPermissions=" + mPermissions +
                ", mSeatInfos=" + mSeatInfos +
                ", mSeatUserInfos=" + mSeatUserInfos +
                ", tOwnerInfo=" + tOwnerInfo +
                ", bOwnerIn=" + bOwnerIn +
                ", iUsrNum=" + iUsrNum +
                ", mPmsnMaxNum=" + mPmsnMaxNum +
                ", iDescTime=" + iDescTime +
                ", iState=" + iState +
                ", iOwnerState=" + iOwnerState +
                ", prid=" + prid +
                ", maxSub=" + maxSub +
                ", subCnt=" + subCnt +
                ", subState=" + subState +
                ", totalNum=" + totalNum +
                ", template=" + template +
                ", musicState=" + musicState +
                ", musicTimbre=" + musicTimbre +
                ", content='" + content + '\'' +
                ", likeFeatureEnabled=" + likeFeatureEnabled +
                ", rouletteEnabled=" + rouletteEnabled +
                ", subRoomClose=" + subRoomClose +
                '}';
    }
}
