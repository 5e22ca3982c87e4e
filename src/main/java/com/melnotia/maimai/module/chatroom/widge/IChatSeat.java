/*
 * A contract every room seat view implements: taking room info, handling its own tap, reporting a
 * location and refreshing its talking animation.
 */
package com.melnotia.maimai.module.chatroom.widge;

import com.melnotia.maimai.net.model.jce.RoomInfo;

/** One seat of the room. */
public interface IChatSeat {
    void onSeatClicked();

    void setRoomInfo(RoomInfo roomInfo);

    int[] getViewLocation();

    void refreshTalkingAnim();
}
