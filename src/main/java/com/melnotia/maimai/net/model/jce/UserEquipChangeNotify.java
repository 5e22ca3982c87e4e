/*
 * Notification that pairs a user id with that user's updated EquipInfo.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UserEquipChangeNotify implements Serializable {
    public long userId;
    public EquipInfo info;

}
