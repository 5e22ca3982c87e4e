/*
 * Serializable state of one car in a snapshot: lane id, progress value and current rank.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;

public class CarTrack implements Serializable{
    public int car; //跑道id
    public float percent; //目前percent比例了
    public int rank; //当前排名
}
