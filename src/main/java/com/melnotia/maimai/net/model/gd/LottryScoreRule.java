/*
 * Holds rule text as a list of articles, plus a Reward list and a title string.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class LottryScoreRule implements Serializable {
    public List<String> articles;

    public List<Reward> gifts;
    public String giftTitles;
}
