/*
 * Serializable record of one round, holding a foodId, a long amount, a win flag, round, gameTime
 * and its list of VegetableBet entries.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;
import java.util.List;

public class VegetableRecord implements Serializable {

    public int foodId;

    public long amount;

    public boolean win;

    public int round;

    public int gameTime;

    public List<VegetableBet> foodList;
}
