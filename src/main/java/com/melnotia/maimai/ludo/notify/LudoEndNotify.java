/*
 * Carries a timestamp and the full game state as a LudoInfo.
 */
package com.melnotia.maimai.ludo.notify;

import com.melnotia.maimai.ludo.bean.LudoInfo;

/**
 * 游戏结束
 */
public class LudoEndNotify {

    public long timestamp;

    public LudoInfo ludoGame;
}
