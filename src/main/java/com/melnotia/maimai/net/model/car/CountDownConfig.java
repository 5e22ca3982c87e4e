/*
 * Serializable countdown values for the betting wait, race, snapshot, win display and settlement
 * phases.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;

public class CountDownConfig implements Serializable{
    public long waitBet;
    public int race;
    public int snapshot;
    public int showWin;
    public int settle;
}
