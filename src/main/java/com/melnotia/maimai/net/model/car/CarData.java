/*
 * Serializable game configuration: time window, multiplier strings, bet button amounts, stage
 * rate, countdown settings and per-car display settings keyed by integer.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CarData implements Serializable{
    public long startHour; //开奖开始时间
    public long endHour; //结束时间

    public List<String> factorList; //倍率
    public List<Integer> betGoldList; //投注按钮的金额

    public int raceStagePerSecond; //开奖比赛阶段，每秒的阶段数
    public CountDownConfig countDownConfig;
    public Map<Integer,CarConfig> carConfigMap;
}
