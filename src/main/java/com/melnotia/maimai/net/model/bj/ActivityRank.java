/*
 * Holds one ranking row with user details and amount, its Reward list, and nested
 * ActivityChildRank rows.
 */
package com.melnotia.maimai.net.model.bj;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class ActivityRank implements Serializable {
	public long uid;
	public String avatar;
	public String nick;
	public long amount;
	public String extName;
	public int gender;
	public List<Reward> rewardList;
	public List<ActivityChildRank> childRankList;
}
