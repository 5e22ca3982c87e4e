/*
 * Plain record of a PK game: the player, game id, message and start time.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.SimpleUserInfo;

public class PkGameInfo {

    public SimpleUserInfo player;
    public long gameId;
    public String message;
    public long startTime;
}
