package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomElem implements Serializable {    // 广场房间信息
    public long lRoomId;         // 房间ID
    public String sName;         // 房间名
    public String sOwnerName;    // 房主名
    public String sUrl;          // 房间封面URL
    public int iUsrNum;          // 当前在房用户数
    public int eType;            // 房间状态
    /**
     * bLocked and iState are separate flags: a locked room is not a banned one, which iState 1
     * marks.
     */
    public boolean bLocked;      // 房间是否锁定
    public int iStartTime;       // 开播时间
    public String sTypeName;     // 房间类型名
    public boolean bRec;         // 是否推荐房间
    public int iState;           // 0-正常, 1-封禁
    public String sVerb;         // 对应房间类型的动词，如“唱歌”
}
