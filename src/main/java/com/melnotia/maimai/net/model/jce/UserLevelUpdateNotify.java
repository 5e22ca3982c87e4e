/*
 * Room notification with updated RoomUserInfo entries and two uid lists, charmUids and richUids.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class UserLevelUpdateNotify implements Serializable {

    public long lRoomId;

    public List<RoomUserInfo> userInfos;

    public List<Long> charmUids;

    public List<Long> richUids;



}
