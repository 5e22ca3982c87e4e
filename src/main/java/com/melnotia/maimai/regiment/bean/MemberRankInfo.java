/*
 * Serializable ranking period: start, end and remaining seconds, name, banner, ranked users and
 * the viewer's own entry.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;
import java.util.List;

public class MemberRankInfo implements Serializable {

    public int endTime;
    public String name;
    public int leaveSecond;
    public MyRankInfo myRank;
    public int startTime;
    public String banner;

    public List<RankUserInfo> rankList;
}
