package com.melnotia.maimai.roulette.bean;

/** A wheel I played: its entry, whether it stopped at me, and what I took. */
public class RouletteRecord {
    public long gameId;
    public int consumeAmount;
    public boolean win;
    public long amount;
    public long createTime;
}
