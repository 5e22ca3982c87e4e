/*
 * Serializable draw outcome: the user's total winnings, a participation flag, the ranked list, and
 * lists of track positions keyed by integer.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CarResult implements Serializable{
    public long amount; //用户总赢金额
    public boolean join; //是否参与了本次游戏
    public Map<Integer,List<CarTrack>> stageTrackMap;
    public List<CarRank> rankList; //开奖结果排序
}
