/*
 * Serializable notice of an operator RoomUserInfo, a target long lUid, an int ePMSN and a second
 * RoomUserInfo.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomUserPMSNNotify implements Serializable {

    public RoomUserInfo tOPerator;    // 处理人员信息
    public long lUid;                    // 处理对象Id
    public int ePMSN;                    // 新权限级别
    public RoomUserInfo tInfo;        // 房间信息变动时，调用变更后的房间信息
}
