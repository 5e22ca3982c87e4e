package com.melnotia.maimai.net.model.home;

import java.io.Serializable;
import java.util.List;

/** A group of rooms on the home list, with its header. */
public class HomeRoomListEntry implements Serializable {
    public String groupName;
    public String groupIcon;
    public int type;
    public boolean enableLoad;
    public String countryCode;
    public List<HomeRoomListItemInfo> rooms;
}
