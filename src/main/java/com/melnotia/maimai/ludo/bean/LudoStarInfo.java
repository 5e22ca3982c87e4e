/*
 * Data holder for a rule text and a list of daily rankings.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.List;

public class LudoStarInfo {

    public String rule;

    public List<LudoDailyStar> dailyRank;

}
