/*
 * Carries one popup activity record as public fields: image and text content, jump type and url,
 * position, room id, id, and int start, end, create and update times.
 */
package com.melnotia.maimai.net.model.act;

import java.io.Serializable;

public class PopupActItem implements Serializable {
    public String imgUrl;
    public int jumpType;
    public int createTime;
    public int pos;
    public int startTime;
    public int updateTime;
    public int endTime;
    public int id;
    public String content;
    public String jumpUrl;
    public int roomId;

    @Override
    public String toString() {
        // Every value, ints included, is wrapped in single quotes, and a null string field prints
        // as the text null.
        return "PopupActItem{" +
                "imgUrl = '" + imgUrl + '\'' +
                ",jumpType = '" + jumpType + '\'' +
                ",createTime = '" + createTime + '\'' +
                ",pos = '" + pos + '\'' +
                ",startTime = '" + startTime + '\'' +
                ",updateTime = '" + updateTime + '\'' +
                ",endTime = '" + endTime + '\'' +
                ",id = '" + id + '\'' +
                ",content = '" + content + '\'' +
                ",jumpUrl = '" + jumpUrl + '\'' +
                ",roomId = '" + roomId + '\'' +
                "}";
    }
}
