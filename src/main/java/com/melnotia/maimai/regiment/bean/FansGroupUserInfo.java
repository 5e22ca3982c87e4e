/*
 * Serializable view of one user's standing in a fan group: current and next level, intimacy
 * values, rank, avatar, medal, a fullLevel flag and the user's FansGroupTask list.
 */
package com.melnotia.maimai.regiment.bean;

import com.melnotia.maimai.net.model.user.FansGroupMemberMedal;

import java.io.Serializable;
import java.util.List;

public class FansGroupUserInfo implements Serializable {

    public int nextLevel;
    public long userIntimacyValue;
    public long nextLevelNeedValue;
    public int subIntimacyValue;
    public int userLevel;
    public int userRank;
    public String userAvatar;
    public long uid;

    public FansGroupMemberMedal fansGroupMemberMedal;

    public boolean fullLevel;

    public List<FansGroupTask> taskList;
}
