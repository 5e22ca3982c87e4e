/*
 * Groups a cumulative recharge amount and name with its detail rows and a count of seconds left.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class TotalRecharge implements Serializable {
    public long cumulateAmount;
    public String name;
    public List<UserCumulateRechargeDetail> list;
    public long leaveSecond;
}
