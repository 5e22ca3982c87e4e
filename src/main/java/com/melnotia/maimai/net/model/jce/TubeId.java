/*
 * Identity and session record holding user and request ids, token, guid, a cookie and its time,
 * type codes, registration origin and a user-agent string.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class TubeId implements Serializable {
    public long lUserid;
    public long lRequestId;
    public String sToken;
    public String sGuid;
    public int iIdType;
    public int eTKType;
    public String sCookie;
    public int iCookieTime;
    public int eFromType;
    public int iRegOrigin;
    public String sUA;
}
