/*
 * Pairs one player's settlement with a flag saying whether it was computed correctly.
 */
package com.melnotia.maimai.bigwinner.result;

import com.melnotia.maimai.bigwinner.bean.GameResult;

/**
 * 玩家的结算
 */
public class ResultPair {
    //是否计算正确
    public boolean success;
    //玩家结算
    public GameResult result;

    public ResultPair(boolean success, GameResult result) {
        this.success = success;
        this.result = result;
    }
}
