package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** Answer of /user/login: the user, the room to go back to, where to jump, and for a banned account the seconds left (iTime). */
public class LoginGetUserRsp implements Serializable {
    public UserInfo tUserInfo;
    public long lRoomId;
    public long jumpRoomId;
    public int jumpPage;
    public long iTime;
}
