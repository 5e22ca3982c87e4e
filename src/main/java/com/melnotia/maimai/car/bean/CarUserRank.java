/*
 * One user's ranking entry, from fetchCarRank or RaceResult.rankList.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;

public class CarUserRank implements Serializable {
    public String headPortrait;
    public long uid;
    public String nickname;
    public int gender;
    public long amount;
}
