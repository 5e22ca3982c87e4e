/*
 * Wraps a list of RoomBannerInfo behind a getter and setter. toString uses the list's text, and
 * each banner prints with Object's default format because RoomBannerInfo defines no toString.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class RoomBannerEntry implements Serializable {
    private List<RoomBannerInfo> list;

    public List<RoomBannerInfo> getList() {
        return list;
    }

    public void setList(List<RoomBannerInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "RoomBannerEntry{" +
                "list=" + list +
                '}';
    }
}
