/*
 * Outcome of a draw: the caller's amount, each drawer with their amount, draw counts, the remark
 * and a status code.
 */
package com.melnotia.maimai.redpackage.bean;

import java.io.Serializable;
import java.util.List;

public class LuckyGoldResult implements Serializable {

    public List<LuckyGoldDetail> drawDetailList;

    public long drawAmount;

    public String avatar;

    public String nick;

    public int drawNum;

    public int luckyGoldNum;

    public String remark;

    public int status;

}
