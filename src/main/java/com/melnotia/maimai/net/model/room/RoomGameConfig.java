/*
 * Holds per-room game and feature settings, mostly int switches where the comments mark 1 as on
 * and 0 as off, plus the PK global gift icon URL and a YouTube search value.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class RoomGameConfig implements Serializable{

    public int ludoEnabled; //1=on，0=off
    public int luckyNumberEnabled;
    public int baccaratEnabled;
    public int diceEnabled; //1 = on
    public int lotteryEnabled;
    public int foodEnabled;
    public int voteEnabled;
    public int bigWinnerEnabled;
    public int likeInteractEnabled;
    public int pkGameConfig; 
    public int luckyGoldEnabled;
    public int roomFlowTaskEnabled;
    public int luckyWheelEnabled;
    public int tarotConfig;
    public int goldLotteryEnabled;
    public int activityLotteryEnabled;
    public int raceEnabled;
    public int hasLuckyBox;
    public String pkGlobalGiftIcon;
    public int youtubeSearch;

}
