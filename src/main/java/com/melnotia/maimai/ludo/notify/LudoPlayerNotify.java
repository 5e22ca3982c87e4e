/*
 * Carries a change type, a target uid and the full game state, with a timestamp.
 */
package com.melnotia.maimai.ludo.notify;

import com.melnotia.maimai.ludo.bean.LudoInfo;

/**
 * 玩家变动
 */
public class LudoPlayerNotify {

    public long timestamp;

    public int type;

    public LudoInfo ludoGame;

    public long targetUid;

}
