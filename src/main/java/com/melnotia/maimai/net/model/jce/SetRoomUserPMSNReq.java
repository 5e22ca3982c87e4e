/*
 * Request holder that carries lTid, a room id, a UserId and an ePMSN code.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SetRoomUserPMSNReq implements Serializable {
    public long lTid;

    public long lRoomId;

    public UserId tId;

    public int ePMSN;
}
