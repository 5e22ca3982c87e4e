/*
 * Payload of the info request: entry levels and the current game.
 */
package com.melnotia.maimai.bigwinner.bean;

import java.util.List;

public class BigWinnerInfo {
    public List<Integer> levelAmount; // 开局等级
    public BigWinnerGame game; // 游戏信息
}
