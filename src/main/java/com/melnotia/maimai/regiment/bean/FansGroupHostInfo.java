/*
 * Serializable summary of a fan group seen from its host: name, avatar, uid, gap value, gold
 * needed, fan count, intimacy, rank and privilege list.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;
import java.util.List;

public class FansGroupHostInfo implements Serializable {

    public String groupName;
    public String hostAvatar;
    public long hostUid;
    public long gapValue;
    public int needGold;
    public long groupFansNum;
    public long groupIntimacyValue;
    public int groupRank;
    public List<Privilege> privilegeList;

}
