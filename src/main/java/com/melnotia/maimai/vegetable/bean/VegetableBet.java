/*
 * Serializable pair that ties a long bet amount to a foodId.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

public class VegetableBet implements Serializable {

    public int foodId;

    public long amount;
}
