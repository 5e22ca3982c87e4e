/*
 * Holds one tarot game's room and game ids, its state code, the participant list, the winner, the
 * player cap, the current round and a roulette flag. Each field has a plain getter and setter.
 * None of them check that state is one of the three STATE_ constants, or that the players list
 * stays within maxPlayer.
 */
package com.melnotia.maimai.tarot.bean;

import com.melnotia.maimai.tarot.notify.TarotUserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Tarot信息
 *
 */

public class TarotInfo implements Serializable{
    /**
     * State codes 1 to 3. TarotItemView.bindUser compares the seat type it receives against
     * STATE_CREATED, so the value 1 also means an open seat that shows the join prompt.
     */
    public static final int STATE_CREATED = 1;      // 未开始
    public static final int STATE_PLAYING = 2;      // 进行中
    public static final int STATE_END = 3;          // 已结束
    private long roomId;                            // 房间id
    private long gameId;                            // 牌局id
    private int state;                              // 牌局状态
    private List<TarotUserInfo> players;            // 参与者信息
    private TarotUserInfo winner;                   // 优胜者
    private int maxPlayer;                          // 最大参与人数
    private int round;                              // 当前轮次
    private boolean enabled;                        //是否可以开始轮盘赌

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<TarotUserInfo> getPlayers() {
        return players;
    }

    public void setPlayers(List<TarotUserInfo> players) {
        this.players = players;
    }

    public TarotUserInfo getWinner() {
        return winner;
    }

    public void setWinner(TarotUserInfo winner) {
        this.winner = winner;
    }

    public int getMaxPlayer() {
        return maxPlayer;
    }

    public void setMaxPlayer(int maxPlayer) {
        this.maxPlayer = maxPlayer;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }
    /**
     * isRouletteEnable and setRouletteEnable read and write the enabled field under a different
     * name, so searches for either name must cover both.
     */
    public boolean isRouletteEnable() {
        return enabled;
    }

    public void setRouletteEnable(boolean enable) {
        this.enabled = enable;
    }
}
