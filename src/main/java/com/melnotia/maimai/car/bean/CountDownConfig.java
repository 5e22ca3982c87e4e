/*
 * Lengths of each phase of a race round, held in RaceConfig.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;

public class CountDownConfig implements Serializable {
    public int waitBet;//等待赌压的秒数
    public int settle;//结算秒数
    public int snapshot;//预览车的时间
    public int race;//比赛时间
    public int showWin;//显示结果时间
}
