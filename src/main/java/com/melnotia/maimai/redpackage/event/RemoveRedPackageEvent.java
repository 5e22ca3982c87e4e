/*
 * Event wrapping one LuckyGoldPack to remove; the constructor stores the reference without copying
 * it.
 */
package com.melnotia.maimai.redpackage.event;

import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;

import java.io.Serializable;

public class RemoveRedPackageEvent implements Serializable {

    public RemoveRedPackageEvent(LuckyGoldPack luckyGoldPack) {
        this.luckyGoldPack = luckyGoldPack;
    }

    public LuckyGoldPack luckyGoldPack;
}
