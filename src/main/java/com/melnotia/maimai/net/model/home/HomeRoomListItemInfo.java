package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/** A room in a home list. */
public class HomeRoomListItemInfo implements Serializable {
}
