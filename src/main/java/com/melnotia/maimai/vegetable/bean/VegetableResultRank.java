/*
 * Serializable rank row holding a nickname, a headPortrait string and a long amount.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

public class VegetableResultRank implements Serializable {

    public String nickname;

    public String headPortrait;

    public long amount;
}
