/*
 * Holds one game's vote data: its config, the gift and amount spent per vote, the current state,
 * whether the user can control or finish it, the countdown, the ranking and the user's own vote
 * count.
 */
package com.melnotia.maimai.vote.bean;

import java.io.Serializable;
import java.util.List;

public class VoteInfo implements Serializable {
    /**
     * State values do not follow the order of progress: no vote is 3, created but not started is
     * 1, and running is 2.
     */
    public static final int STATE_NONE = 3;//没有投票信息
    public static final int STATE_CREATED = 1;//创建未开始
    public static final int STATE_ING = 2;//开始,进行中

    public long gameId;//游戏id
    public VoteConfig voteConfig;
    public long voteGiftId;//投票的礼物id(投票的礼物)
    public int perVoteNum;//每次投票的数量(投票的礼物)
    public int state; //投票状态
    public boolean userControl; //特点指定玩家是否能手动控制
    public boolean canFinish;
    public int countDown;//投票倒计时
    public List<VoteUser> rankList;
    public int myVote;//我投了多少票
}
