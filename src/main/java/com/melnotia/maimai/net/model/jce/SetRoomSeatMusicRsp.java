/*
 * Serializable response holding only an int status code, eCode, with no behavior.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SetRoomSeatMusicRsp implements Serializable {
    public int eCode;             // 状态码
}
