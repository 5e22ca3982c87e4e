/*
 * Holds a list of LotteryRewardItem entries and a lottery count.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class LotteryRewardInfo implements Serializable {
    public List<LotteryRewardItem> items;
    public int lotteryCount;
}
