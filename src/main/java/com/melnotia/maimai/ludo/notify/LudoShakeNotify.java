/*
 * Carries the game id, a player's uid, that player's hosting flag and a timestamp.
 */
package com.melnotia.maimai.ludo.notify;

/**
 * 摇骰子
 */
public class LudoShakeNotify {

    public long timestamp;

    public long gameId;

    public long uid;

    public boolean hosting;

}
