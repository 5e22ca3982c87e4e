/*
 * Settlement of a game, holding each player's GameResult and the winner. resultMap indexes the
 * results by seat in the same way BigWinnerGame.playerMap does.
 */
package com.melnotia.maimai.bigwinner.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameResultInfo {
    public long roomId;
    public long gameId;
    public int consumeAmount; // 入场消耗
    public int gameStatus; // 游戏状态
    public List<GameResult> players;
    public GameResult winner;

    /**
     * Returns null when players is null; if a seat appears twice, the later result replaces the
     * earlier one.
     */
    public Map<Integer, GameResult> resultMap() {
        if (players != null) {
            Map<Integer, GameResult> map = new HashMap<>();
            for (GameResult result : players) {
                map.put(result.seat, result);
            }
            return map;
        }
        return null;
    }


}
