/*
 * Bundles a room's settings: the week-star switch, user silence settings, first and cumulative
 * recharge flags, and the list of first recharge bags, all through plain getters and setters.
 */
package com.melnotia.maimai.net.model.room;

import com.melnotia.maimai.net.model.SilentBean;

import java.util.List;

public class RoomConfig {
    private WeekRankSwitch weekStarShow;
    private SilentBean userSilent;
    /**
     * Both recharge flags stay false until set, because Java initialises boolean fields to false.
     */
    private boolean firstRecharge;
    private boolean cumulateRecharge;
    private List<RechargeBagConfig> firstRechargeBagConfigList;

    public WeekRankSwitch getWeekStarShow() {
        return weekStarShow;
    }

    public void setWeekStarShow(WeekRankSwitch weekStarShow) {
        this.weekStarShow = weekStarShow;
    }

    public SilentBean getUserSilent() {
        return userSilent;
    }

    public void setUserSilent(SilentBean userSilent) {
        this.userSilent = userSilent;
    }

    public boolean isFirstRecharge() {
        return firstRecharge;
    }

    public boolean isCumulateRecharge() {
        return cumulateRecharge;
    }

    public void setCumulateRecharge(boolean cumulateRecharge) {
        this.cumulateRecharge = cumulateRecharge;
    }

    public void setFirstRecharge(boolean firstRecharge) {
        this.firstRecharge = firstRecharge;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this config.
     * Returns null if the list was never set.
     */
    public List<RechargeBagConfig> getFirstRechargeBagConfigList() {
        return firstRechargeBagConfigList;
    }

    public void setFirstRechargeBagConfigList(List<RechargeBagConfig> firstRechargeBagConfigList) {
        this.firstRechargeBagConfigList = firstRechargeBagConfigList;
    }
}
