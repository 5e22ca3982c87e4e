/*
 * Serializable ranking row for one user: level, nick, uid, amount, avatar, medal text and member
 * medal object.
 */
package com.melnotia.maimai.regiment.bean;

import com.melnotia.maimai.net.model.user.FansGroupMemberMedal;

import java.io.Serializable;

public class RankUserInfo implements Serializable {

    public int level;
    public String nick;
    public long uid;
    public long amount;
    public String avatar;
    public String medal;
    public FansGroupMemberMedal fansGroupMemberMedal;
}
