/*
 * Serializable ranking entry with user details, an amount, a reward list and nested child ranks.
 * DanmuLayout queues these entries and DanmuView draws each one.
 */
package com.melnotia.maimai.luckynumber.bean;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class ActivityRank implements Serializable {
    public long uid;
    public String nick;
    public String avatar;
    public int gender;
    public long amount;
    public String extName;
    public List<Reward> rewardList;
    public List<ActivityChildRank> childRankList;
}
