/*
 * One cumulative recharge option: target, already paid and buy amounts, purchase limit and count
 * bought, buy and draw flags, and the Rewards it grants.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class UserCumulateRechargeDetail implements Serializable {
    public long configId;
    public long amount;
    public long alreadyAmount;
    public int limitQuantity;
    public boolean canBuy;
    public boolean hasDraw;
    public int boughtQuantity;
    public List<Reward> rewardList;
    public boolean canDraw;
    public long buyAmount;
}
