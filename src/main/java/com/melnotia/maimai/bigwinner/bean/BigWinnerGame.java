/*
 * Game state returned by the create and info requests. playerMap indexes the player list by seat,
 * and isClose treats status 1 or 2 as closed.
 */
package com.melnotia.maimai.bigwinner.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigWinnerGame {
    public long roomId;
    public long gameId;
    public int consumeAmount; // 入场消耗
    public int gameStatus; // 游戏状态
    public List<GamePlayer> players;

    /**
     * Returns null when players is null and an empty map for an empty list; if two players share a
     * seat, the later one wins.
     */
    public Map<Integer, GamePlayer> playerMap() {
        if (players != null) {
            Map<Integer, GamePlayer> map = new HashMap<>();
            for (GamePlayer player : players) {
                map.put(player.seat, player);
            }
            return map;
        }
        return null;
    }

    public boolean isClose() {
        return gameStatus == 1 || gameStatus == 2;
    }

}
