/*
 * One past game from the records request, giving entry cost, start time, whether the player won
 * and the rewards.
 */
package com.melnotia.maimai.bigwinner.bean;

import com.melnotia.maimai.net.model.room.Reward;

import java.util.List;

public class BigWinnerRecord {
    public int consumeAmount; // 单次对局消耗
    public int createTime; // 开局时间
    public boolean win; //是否胜者
    public List<Reward> rewards; // 奖励
}
