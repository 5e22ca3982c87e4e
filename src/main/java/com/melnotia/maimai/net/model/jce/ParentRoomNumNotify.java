/*
 * Serializable record of a long roomId and two int counts, totalNum and iUsrNum, with no behavior.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ParentRoomNumNotify implements Serializable {
    public long roomId;
    public int totalNum;
    public int iUsrNum;
}
