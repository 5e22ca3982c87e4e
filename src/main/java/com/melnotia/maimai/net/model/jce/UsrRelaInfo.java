/*
 * Related-user summary: lTid, name, avatar, gender, signature, iId, in-room and friend flags, and
 * display titles.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class UsrRelaInfo implements Serializable {
    public long lTid;
    public String sName;
    public String sAvatar;
    public int iGender;
    public String sSign;
    public int iId;
    public boolean bInRoom;
    public boolean bFriend;//是否是好友关系

    public  List<UserIconBean>  displayTitles;
}
