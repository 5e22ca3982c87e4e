/*
 * Outcome of a finished round, reached through RaceInfo.result.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * stageTrackMap is keyed by car ID, since RoundCar.carTracks looks it up with its car field.
 */
public class RaceResult implements Serializable {
    //胜利的赛车ID
    public int result;
    //用户是否参与了这一轮赛车
    public boolean join;
    //用户本轮赚取的金额
    public long amount;
    //用户贡献榜单
    public List<CarUserRank> rankList;

    //赛车每个阶段的轨迹位置
    public Map<Integer, List<CarTrack>> stageTrackMap;
}
