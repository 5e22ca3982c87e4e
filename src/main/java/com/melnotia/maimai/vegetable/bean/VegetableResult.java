/*
 * Serializable outcome holding a join flag, a foodId, a long amount and a list of
 * VegetableResultRank rows.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;
import java.util.List;

public class VegetableResult implements Serializable {

    public boolean join;

    public int foodId;

    public long amount;

    public List<VegetableResultRank> rankList;
}
