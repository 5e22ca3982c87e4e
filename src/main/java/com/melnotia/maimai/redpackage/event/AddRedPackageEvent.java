/*
 * Event wrapping one LuckyGoldPack to add; the constructor stores the reference without copying
 * it.
 */
package com.melnotia.maimai.redpackage.event;

import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;

import java.io.Serializable;

public class AddRedPackageEvent implements Serializable {

    public AddRedPackageEvent(LuckyGoldPack luckyGoldPack) {
        this.luckyGoldPack = luckyGoldPack;
    }

    public LuckyGoldPack luckyGoldPack;
}
