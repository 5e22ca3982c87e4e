/*
 * Carries a dice value for a player's step in a game, a user-select flag and a list of movable
 * pieces as integers.
 */
package com.melnotia.maimai.ludo.notify;

import java.util.List;

/**
 * 掷骰子结果
 */
public class LudoResultNotify {

    public long timestamp;

    public long gameId;

    public long uid;

    public int gameStep;

    public int dice;

    //是否用户点击
    public boolean userSelect;

    public List<Integer> canMoveList;

}
