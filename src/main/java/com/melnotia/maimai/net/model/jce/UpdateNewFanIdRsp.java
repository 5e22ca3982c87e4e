/*
 * Response holding one result code; its values are listed in the comment on eCode.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UpdateNewFanIdRsp implements Serializable {

    /**
     * 	 * 0: 正常
     * 		 * 1：后台异常
     * 		 * 2：已绑定610号码，不能更改（但可以当作第一次绑定）
     * 		 * 3：id已存在
     * 		 * 4：签名档有涉黄词汇
     */
    public  int eCode ;
}
