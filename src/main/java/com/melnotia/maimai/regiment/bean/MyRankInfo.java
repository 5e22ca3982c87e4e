/*
 * Adds the viewer's own rank number to the fields it inherits from RankUserInfo.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;

public class MyRankInfo extends RankUserInfo implements Serializable {

    public int rank;

}
