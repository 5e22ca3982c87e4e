/*
 * Login response holding a TubeId plus two integer codes, iResCode and iRetCd.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class TLoginRsp implements Serializable {

    public TubeId tId;
    public int iResCode;
    public int iRetCd ;
}
