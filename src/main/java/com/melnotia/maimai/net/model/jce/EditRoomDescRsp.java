/*
 * The result code answering a room description edit.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EditRoomDescRsp implements Serializable {
    public int eCode;
}
