/*
 * Serializable request holding a UserId and a long lRoomId, both filled by its sole constructor;
 * the public fields can still be reassigned afterwards.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ReenterReq implements Serializable {
    public ReenterReq(UserId tId, long lRoomId) {
        this.tId = tId;
        this.lRoomId = lRoomId;
    }
    public UserId tId;
    public long lRoomId;
}
