/*
 * Serializable reply of an int eCode, a String sIllWord, a retry value in seconds and a room id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SendMessageRsp implements Serializable {

    public int eCode;
    public String sIllWord;
    public int iRetTime;    //本次需要重试的秒数,如果有值优先覆盖本地的重试时长
    public long lRoomId;
}
