/*
 * Holds a countdown, a fire score, a list of FireScoreRule ranges, the matched rule and a user id.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

/**
 * 打开金爆显示
 */
public class FireScoreIntro implements Serializable {
    public int countDownSeconds;
    public long fireScore;
    public List<FireScoreRule> rule;
    public FireScoreRule matchRule;
    public long uid;//中奖用户的uid
}
