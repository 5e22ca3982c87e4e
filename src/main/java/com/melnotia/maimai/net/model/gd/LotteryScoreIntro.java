/*
 * Holds score intro data: a LottryScoreRule, receiver and supporter scores, each side's list of
 * LotteryScoreConfigVO tiers, and a user id.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class LotteryScoreIntro implements Serializable {
    public LottryScoreRule rule;
    public long receiverScore;
    public long supporterScore;
    public List<LotteryScoreConfigVO> receiverConfigs;
    public List<LotteryScoreConfigVO> supporterConfigs;
    public long uid;
}
