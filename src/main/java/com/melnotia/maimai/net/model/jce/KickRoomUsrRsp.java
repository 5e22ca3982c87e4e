/*
 * The result code answering a kick request.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class KickRoomUsrRsp implements Serializable {
    public int eCode;
}
