package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** A user's card; eRela is the caller's relation to the user (1 = blocked). */
public class GetUsrCardRsp implements Serializable {
    public UserInfo tUserInfo;
    public int eRela;
}
