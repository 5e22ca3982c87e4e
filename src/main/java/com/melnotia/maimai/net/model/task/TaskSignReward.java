/*
 * Serializable pair of a reward list and an image string.
 */
package com.melnotia.maimai.net.model.task;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class TaskSignReward implements Serializable {
    public List<Reward> rewardList;
    public String img;
}
