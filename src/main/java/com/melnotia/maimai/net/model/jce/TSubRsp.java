/*
 * Response with one integer code, which toString renders as TSubRsp{code=N}.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class TSubRsp implements Serializable {
    public int code;

    @Override
    public String toString() {
        return "TSubRsp{" +
                "code=" + code +
                '}';
    }
}
