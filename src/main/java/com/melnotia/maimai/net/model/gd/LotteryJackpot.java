/*
 * Holds jackpot state: a countdown, a JackpotCard list, an amount, a participant count and a
 * ticket value.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class LotteryJackpot implements Serializable {
    public long countDownTime;
    public List<JackpotCard> cards;
    public long amount;
    public int participant;
    public int ticket;
}
