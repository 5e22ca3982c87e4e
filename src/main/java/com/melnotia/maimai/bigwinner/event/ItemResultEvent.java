package com.melnotia.maimai.bigwinner.event;

import com.melnotia.maimai.bigwinner.bean.GameResult;

/** A seat has opened its box: that player's result, and whether it is the round's last seat. */
public class ItemResultEvent {
    public final boolean animate;
    public final GameResult gameResult;

    public ItemResultEvent(boolean animate, GameResult gameResult) {
        this.animate = animate;
        this.gameResult = gameResult;
    }
}
