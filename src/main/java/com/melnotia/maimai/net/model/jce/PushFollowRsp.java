/*
 * Serializable holder pairing the int eCode with the text sMsg, with no methods.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class PushFollowRsp implements Serializable {

    public int eCode;            //错误码（0:正确结束，其它:错误码）
    public String sMsg;          //  错误消息提示
}
