/*
 * A titled message about a player, with the game room's id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GamePKSupportNotify implements Serializable {
    public String title;
    public String content;
    public long playerId;
    public long gameRoomId;
}
