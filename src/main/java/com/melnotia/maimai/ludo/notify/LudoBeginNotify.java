/*
 * Carries only a timestamp and the game id.
 */
package com.melnotia.maimai.ludo.notify;

/**
 * 游戏开始
 */
public class LudoBeginNotify {

    public long timestamp;

    public long gameId;

}
