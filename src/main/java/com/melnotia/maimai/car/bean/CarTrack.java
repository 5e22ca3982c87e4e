/*
 * A car's rank and distance share, listed per car in RaceResult.stageTrackMap.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;

public class CarTrack implements Serializable {
    //车ID
    public int car;

    //排名
    public int rank;

    public int time;

    //距离百分比
    public double percent;
}
