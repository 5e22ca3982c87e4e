/*
 * Carries a room id and the type code it changed to.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ChangeRoomTypeNotify implements Serializable {
    public long lRoomId;
    public int eType;
}
