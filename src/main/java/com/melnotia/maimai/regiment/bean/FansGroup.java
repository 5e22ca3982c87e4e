/*
 * Serializable holder for one fan group as a list entry: the host's uid, nick and avatar, group
 * name, medal, member count, level, worn flag and medal object.
 */
package com.melnotia.maimai.regiment.bean;

import com.melnotia.maimai.net.model.user.FansGroupMedal;

import java.io.Serializable;

public class FansGroup implements Serializable {

    public int createTime;
    public long hostUid;
    public String nick;
    public String avatar;
    public String name;
    public String medal;
    public int fansNum;
    public int level;
    public boolean wear;

    //勋章
    public FansGroupMedal fansGroupMedal;
}
