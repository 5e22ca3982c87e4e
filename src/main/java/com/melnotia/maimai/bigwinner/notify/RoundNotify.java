package com.melnotia.maimai.bigwinner.notify;

import com.melnotia.maimai.bigwinner.bean.GameResultInfo;

/** Push: a started round's result, each player's share and the big winner. */
public class RoundNotify {
    public GameResultInfo game;
}
