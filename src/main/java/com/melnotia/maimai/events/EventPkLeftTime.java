package com.melnotia.maimai.events;

/** The seconds left of the PK shown, once a second. */
public class EventPkLeftTime {
    public final int leftTime;

    public EventPkLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }
}
