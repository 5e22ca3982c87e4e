/*
 * Serializable response carrying an int eCode and a String sMsg, with no behavior.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ReenterRsp implements Serializable {
    public int eCode;            //错误码（0:正确结束，其它:错误码）
    public String sMsg;          // 错误消息提示
}
