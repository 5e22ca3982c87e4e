/*
 * Serializable room entry holding a name, a cover URL, a user count, a room id, lMMId and a lock
 * flag.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SearchRoomInfo implements Serializable {
    public String sName;
    public String sCoverUrl;
    public int iUsrNum;
    public long lRoomId;
    public long lMMId;
    public boolean isLock;
}
