/*
 * Response that pairs an integer code, iCode, with a message string, sMsg.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SwitchSubRoomRsp implements Serializable {

    public int iCode;
    public String sMsg;
}
