/*
 * Serializable record of one chat party, read and written by Gson. Under @Expose filtering, the
 * avatar is read from JSON but not written, and seatLightWave is not handled at all.
 */
package com.melnotia.maimai.singlechat.bean;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.net.model.SeatLightWave;

import java.io.Serializable;

public class ChatUserInfo implements Serializable {
    @Expose
    public long uid;
    @Expose
    public int mmid;
    @Expose
    public String nickname;
    @Expose
    public int networkStatus;
    @Expose
    public long balance;
    @Expose(serialize = false)
    public String avatar;

    public SeatLightWave seatLightWave; // 跟光环有关
}
