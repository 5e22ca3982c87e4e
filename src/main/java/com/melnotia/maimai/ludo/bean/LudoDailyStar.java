/*
 * Data holder for a daily ranking: a seconds count, ranked entries and a rule text.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.List;

public class LudoDailyStar {

    public int dailySeconds;

    public List<LudoDailyStarItem> rank;

    public String rule;

}
