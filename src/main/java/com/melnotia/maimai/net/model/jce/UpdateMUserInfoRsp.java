/*
 * Result of a profile update; toString prints eCode, and sIllWord inside single quotes.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UpdateMUserInfoRsp implements Serializable {

    public int eCode;
    public String sIllWord; // 修改失败的违禁词提示


    @Override
    public String toString() {
        return "UpdateMUserInfoRsp{" +
                "eCode=" + eCode +
                ", sIllWord='" + sIllWord + '\'' +
                '}';
    }
}
