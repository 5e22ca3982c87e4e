package com.melnotia.maimai.events;

/** The red dot of a bottom tab of the home page: shown while count is above 0. */
public class BottomNavRedTipsEvent {
    public final int tabIndex;
    public final int count;

    public BottomNavRedTipsEvent(int tabIndex, int count) {
        this.tabIndex = tabIndex;
        this.count = count;
    }
}
