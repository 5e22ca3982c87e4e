/*
 * Data holder pairing a player's uid with a rank value.
 */
package com.melnotia.maimai.ludo.bean;

public class LudoWinPlayer {

    public long uid;

    public int rank;

}
