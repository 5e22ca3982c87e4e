/*
 * Response holder with one integer result code, eCode.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SetRoomUserPMSNRsp implements Serializable {

    public int eCode;
}
