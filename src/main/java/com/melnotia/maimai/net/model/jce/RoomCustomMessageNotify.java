/*
 * Serializable notice carrying a RoomSimpleUserInfo, a message String and the long roomId.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomCustomMessageNotify implements Serializable {
    public RoomSimpleUserInfo userInfo;
    public String message;
    public long roomId;
}
