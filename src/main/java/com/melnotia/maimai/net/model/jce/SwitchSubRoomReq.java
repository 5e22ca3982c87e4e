/*
 * Request carrying the caller's UserId and the wanted eSubState value.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SwitchSubRoomReq implements Serializable {

    public UserId tId;

    public int eSubState;


    /**
     * Both values must be supplied here, because the class has no no-argument constructor.
     */
    public SwitchSubRoomReq(UserId tId, int eSubState) {
        this.tId = tId;
        this.eSubState = eSubState;
    }
}
