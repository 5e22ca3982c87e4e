/*
 * Serializable holder of a list of Gift options plus one separate Gift.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

public class LuckyGiftBean implements Serializable {
    /** 幸运礼物选项*/
    public List<Gift> list;
    /** 转盘入口礼物*/
    public Gift luckyDipGift;
}
