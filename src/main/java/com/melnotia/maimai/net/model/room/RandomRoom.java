/*
 * Describes a room by id, position index and background image URL; toString prints all three.
 */
package com.melnotia.maimai.net.model.room;

public class RandomRoom {

    public long roomId;
    public int pos; //房间位置，从最新的开始-1小时或者0-23，之类
    public String bgUrl;

    @Override
    public String toString() {
        return "RandomRoom{" +
                "roomId=" + roomId +
                ", pos=" + pos +
                ", bgUrl=" + bgUrl +
                '}';
    }
}
