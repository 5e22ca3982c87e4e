/*
 * Serializable holder of a single public int, eCode, with no logic of its own.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class OnRoomSeatRsp implements Serializable {

    public int eCode;
}
