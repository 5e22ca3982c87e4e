package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** Counts of a user's friends, followed users and fans (and new fans), and whether the family has news. */
public class GetRelaInfoRsp implements Serializable {
    public int iFriendNum;
    public int iAttentionNum;
    public int iFansNum;
    public int iNewFanNum;
    public boolean familyRed;
}
