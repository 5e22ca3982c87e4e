/*
 * Callbacks for one chosen seat user, or for a list of seat users.
 */
package com.melnotia.maimai.module.gifs;

import com.melnotia.maimai.net.model.RoomSeatUserInfo;

import java.util.List;

public interface PopUserOnItemClickListener {

    void onItemClick(RoomSeatUserInfo info);

    void onClick(List<RoomSeatUserInfo> list);
}
