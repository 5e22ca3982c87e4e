/*
 * Contract for a broadcast display that takes a new BroadcastItem, removes a listed item, or
 * clears all items. It also holds shared int type and state codes.
 */
package com.melnotia.maimai.module.main.broadcast;

import com.melnotia.maimai.net.http.broadcat.BroadcastItem;

/**
 * @Description 播报
 */
public interface Broadcast {

    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    int TYPE_4 = 4;
    int TYPE_5 = 5;
    int TYPE_6 = 6;
    int TYPE_7 = 7;
    int TYPE_8 = 8;

    int TYPE_14 = 14;
    int TYPE_15 = 15;
    int TYPE_16 = 16;

    int TYPE_18 = 18;
    int TYPE_19 = 19;
    int TYPE_20 = 20;

    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;
    int STATE_5 = 5;
    int STATE_6 = 6;

    /**
     * These hold the same values as STATE_2 and STATE_1, so an int comparison cannot tell them
     * apart, and one switch cannot use both as case labels.
     */
    int STATE_2_ALT = 2;
    int STATE_1_ALT = 1;

    /**
     * 设置新的播报内容
     *
     * @param broadcastItem 播报内容
     */
    void setBroadcastItem(BroadcastItem broadcastItem);

    /**
     * 清空播报
     */
    void onClear();

    /**
     * 删除列表中的播报
     */
    void removeBroadcastItem();

}
