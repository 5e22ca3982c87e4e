/*
 * Serializable answer to whether the user has a fan group: its GroupInfo, the owner flag and
 * recommended groups.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;
import java.util.List;

public class MyRegimentInfo implements Serializable {

    public boolean hasGroup;
    public GroupInfo groupInfo;
    public boolean groupOwner;//是否后援会族长
    public List<RecommendGroup> recommendList;
}
