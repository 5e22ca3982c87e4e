/*
 * Serializable rank row holding a uid, nickname, headPortrait string, int gender code and long
 * amount.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

public class VegetableRank  implements Serializable {

    public long uid;

    public String nickname;

    public String headPortrait;

    public int gender;

    public long amount;
}
