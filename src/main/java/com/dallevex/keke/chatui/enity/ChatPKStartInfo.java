/*
 * Serializable payload for a PK start entry: game info, the starting player, a game id and a
 * message text.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;

import java.io.Serializable;

public class ChatPKStartInfo implements Serializable {

    public GameInfo gameInfo;
    public PlayerInfo starter;
    public long gameId;
    public String message;
}
