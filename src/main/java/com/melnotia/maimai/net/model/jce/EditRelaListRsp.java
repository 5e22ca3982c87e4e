package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EditRelaListRsp implements Serializable {
    public int eCode;
}
