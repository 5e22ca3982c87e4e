/*
 * Carries a player's hosting flag for a game, with a timestamp.
 */
package com.melnotia.maimai.ludo.notify;

/**
 * 托管状态通知
 */
public class LudoAutoNotify {

    public long timestamp;

    public long gameId;

    public long uid;

    //是否托管
    public boolean hosting;
}
