/*
 * Announces a started PK game: its starter, its id, a message, and the game's details.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;
import java.io.Serializable;

public class GamePKStartNotify implements Serializable {
    public PlayerInfo starter;
    public long gameId;
    public String message;
    public GameInfo gameInfo;
}
