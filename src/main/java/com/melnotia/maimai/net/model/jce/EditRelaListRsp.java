package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EditRelaListRsp implements Serializable {
    public int eCode;
    /** The relation (ERelaType) the users now have. */
    public int eType;
}
