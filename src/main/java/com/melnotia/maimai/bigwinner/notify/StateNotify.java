package com.melnotia.maimai.bigwinner.notify;

import com.melnotia.maimai.bigwinner.bean.BigWinnerGame;

/** Push: the room's big-winner game as it now is (players joined or left, closed). */
public class StateNotify {
    public BigWinnerGame game;
}
