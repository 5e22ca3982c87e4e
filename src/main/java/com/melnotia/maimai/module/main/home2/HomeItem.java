/*
 * Holds one home-grid row. Which field is filled decides its kind: HomeChatAdapter treats a
 * non-null homeInfo as a room, otherwise a non-null homeBanner as the banner, otherwise the group
 * fields as a header. It is a plain mutable holder whose setters store values as given.
 */
package com.melnotia.maimai.module.main.home2;

import com.melnotia.maimai.net.model.banner.PageBannerEntry;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;

/** A row of the home grid: a room, a group's header (name, icon, "more") or the banner. */
public class HomeItem {
    private HomeRoomListItemInfo homeInfo;
    private PageBannerEntry homeBanner;
    private int groupIndex;
    private String groupName;
    private String groupIcon;
    /**
     * The adapter reads this to show or hide the group's "more" label.
     */
    private boolean groupMore;
    private int groupType;

    public HomeRoomListItemInfo getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(HomeRoomListItemInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    public PageBannerEntry getHomeBanner() {
        return homeBanner;
    }

    public void setHomeBanner(PageBannerEntry homeBanner) {
        this.homeBanner = homeBanner;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public boolean getGroupMore() {
        return groupMore;
    }

    public void setGroupMore(boolean groupMore) {
        this.groupMore = groupMore;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
