/*
 * Holds one score tier: the score, an image, its Reward list and a received flag.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class LotteryScoreConfigVO implements Serializable {
    public long score;
    public String image;
    public List<Reward> rewards;
    public boolean received;
}
