package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/** The room where the game can be joined now. */
public class ExploreLuckyWheelConfig implements Serializable {
    public long roomId;
}
