/*
 * Serializable per-round data for one car: its id, integer odds, draw results and score info
 * lists.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;
import java.util.List;

public class RoundCar implements Serializable{
    public int car;//赛车id
    public int odds; //赔率
    public List<Integer>  resultList; //开奖结果
    public List<Integer> scoreInfo;
}
