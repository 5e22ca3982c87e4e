package com.melnotia.maimai.monthcard.model;

/** One month-card task: what to do, how far along it is and the points it gives. */
public class TaskSubItem {
    String icon;
    String desc;
    int progress;
    int needProgress;
    int score;

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public int getProgress() {
        return progress;
    }

    public int getNeedProgress() {
        return needProgress;
    }

    public int getScore() {
        return score;
    }
}
