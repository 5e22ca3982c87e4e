/*
 * Pairs a single lucky-dip Reward with a list of lucky gift Rewards.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class LuckyGiftDetail implements Serializable {
    public Reward luckyDipGift;
    public List<Reward> luckyGiftList;
}
