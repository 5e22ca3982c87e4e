/*
 * Serializable recommendation group: a title string plus the HomeRoomListItemInfo rooms under it;
 * toString prints both, rendering the list through its own toString.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;

import java.io.Serializable;
import java.util.List;

public class RoomRecommend implements Serializable {
    public String content;//标题
    public List<HomeRoomListItemInfo> rooms;//房间

    @Override
    public String toString() {
        return "RoomRecommend{" +
                "content='" + content + '\'' +
                ", rooms=" + rooms +
                '}';
    }
}
