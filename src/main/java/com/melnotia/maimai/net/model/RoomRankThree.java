/*
 * Serializable wrapper around a single list of RoomRankInfo entries, exposed through a getter and
 * setter.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

public class RoomRankThree implements Serializable {

    private List<RoomRankInfo> top;

    public List<RoomRankInfo> getTop() {
        return top;
    }

    public void setTop(List<RoomRankInfo> top) {
        this.top = top;
    }
}
