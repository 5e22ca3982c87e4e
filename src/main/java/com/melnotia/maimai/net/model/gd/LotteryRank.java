/*
 * Pairs the user's own LotteryRankItem with the full ranked list.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class LotteryRank implements Serializable {
    public LotteryRankItem userRank;
    public List<LotteryRankItem> rank;
}
