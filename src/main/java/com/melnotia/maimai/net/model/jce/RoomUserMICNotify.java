package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Push of a user's mic state; what lUid names depends on the send path noted on it.
 */
public class RoomUserMICNotify implements Serializable {

    public RoomUserInfo tOPerator;    // 上麦用户信息
    public long lUid;                 // c2c: 被操作者uid,  主播操作: 对端用户id, 广播：主播id
    public int eState;                // 0--未上麦, 1--上麦未开麦, 2--上麦并开麦
}
