package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** Counts of a user's friends, followed users and fans. */
public class GetRelaInfoRsp implements Serializable {
    public int iFriendNum;
    public int iAttentionNum;
    public int iFansNum;
}
