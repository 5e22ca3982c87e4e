/*
 * Race activity settings from fetchRaceConfig: opening hours, bet choices, per-car assets and
 * phase timings.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RaceConfig implements Serializable {
    // 赛车活动开始小时
    public int startHour;
    //赛车活动结束小时
    public int endHour;
    //赛车下赛提示文案
    public String offSeasonTips;
    //投币
    public List<Integer> betGoldList;
    //车信息
    public Map<Integer,CarConfig> carConfigMap;

    //聚焦于某一辆车的时间
    public int focusSecond;
    //赛车聚焦动画
    public String focusSvgaUrl;

    public List<String> factorList;

    public int highLightSecond;

    /**
     * Phase durations of one round; see CountDownConfig.
     */
    public CountDownConfig countDownConfig;

}
