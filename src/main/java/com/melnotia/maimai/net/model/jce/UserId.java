/*
 * Caller identity sent with requests: uid, guid, token, language, a cookie and its time, origin
 * and type codes, and a user-agent.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UserId implements Serializable {
    public long lUid;
    public String sGuid;
    public String sToken;
    public int iRegOrigin;
    public int eFromType;
    public String sLang;
    public String sCookie;
    public int iCookieTime;
    public int eTKType;
    public String sUA;
}
