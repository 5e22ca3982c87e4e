/*
 * Data holder for game timings, a list of gold values, an animation address and a rule page
 * address; it has no logic of its own.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.List;

public class LudoGameConfig {

    //抖动骰子的动画时间
    public long shakeDiceAnimate;

    //等待抖动的时间
    public long waitShakeDice;

    //等待选择棋子移动
    public long waitSelectMoveChess;

    public List<Integer> goldList;

    //棋子移动时间
    public long movePreGrid;

    //吃子移动时间
    public long eatMovePreGrid;

    //结算面板显示时间
    public int showResult;

    //svga动画地址
    public String svgaUrl;

    //规则页地址
    public String ruleUrl;

}
