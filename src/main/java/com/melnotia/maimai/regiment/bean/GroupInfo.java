/*
 * Serializable summary of one fan group: name, avatar, host uid, intimacy and gap values, fan
 * count, rank and medal.
 */
package com.melnotia.maimai.regiment.bean;

import com.melnotia.maimai.net.model.user.FansGroupMedal;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    public String name;
    public String avatar;
    public long hostUid;
    public long intimacyValue;
    public long gapValue;
    public int fansNum;
    public int rank;
    public FansGroupMedal fansGroupMedal;
}
