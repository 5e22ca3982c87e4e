/*
 * Serializable user entry of avatar, nickname, gender and two long ids, lMMId and lUid.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SearchUsrInfo implements Serializable {
    public String sAvatar;
    public String sNick;
    public long   lMMId;
    public int    iGender;
    public long   lUid;
}
