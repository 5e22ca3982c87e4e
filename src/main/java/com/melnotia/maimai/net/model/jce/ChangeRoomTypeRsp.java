/*
 * The result code of a room type change request.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ChangeRoomTypeRsp implements Serializable {
    public int eCode;
}
