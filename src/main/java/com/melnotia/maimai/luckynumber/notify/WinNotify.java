package com.melnotia.maimai.luckynumber.notify;

import com.melnotia.maimai.luckynumber.bean.ActivityRank;

/** Push: a player's win, shown in the game's danmu (id NotifyIds.LUCKY_NUMBER_WIN). */
public class WinNotify {
    public ActivityRank activityRank;
}
