/*
 * Serializable state for a reward offer: on and display switches, the rewards with a percentList
 * that its comment ties to them, a status type, a rebate percentage, timing fields and the drawn
 * index.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class NewUserRewordItem implements Serializable {
    /** 是否开启该功能*/
    public boolean open;
    /** 是否展示礼包*/
    public boolean showGiftBag;
    /** 是否展示转盘*/
    public boolean showRoulette;
    /** 展示的礼物*/
    public List<Reward> rewards;
    /** 转盘上对应礼物的概率*/
    public List<Integer> percentList;
    /**类型 1新人 2骑士 */
    public int status;
    /**折扣百分比*/
    public int rebatePercent;
    /**剩余时间*/
    public int leaveSecond;
    /**结束时间*/
    public int endTime;
    /**抽中的下表的reword*/
    public int index;



    /**
     * Prints every field except index, so a logged item does not show which reward was drawn.
     */
    @Override
    public String toString() {
        return "NewUserRewordItem{" +
                "open=" + open +
                ", showGiftBag=" + showGiftBag +
                ", showRoulette=" + showRoulette +
                ", rewards=" + rewards +
                ", percentList=" + percentList +
                ", status=" + status +
                ", rebatePercent=" + rebatePercent +
                ", leaveSecond=" + leaveSecond +
                ", endTime=" + endTime +
                '}';
    }
}
