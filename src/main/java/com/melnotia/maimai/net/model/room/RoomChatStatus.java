package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

/**
 * Per-room chat flag; the int default 0 means chat allowed when the value is missing.
 */
public class RoomChatStatus implements Serializable {

    public long roomId;
    public int disabled; //1=禁止，0=不禁止
}
