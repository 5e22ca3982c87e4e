/*
 * Serializable gift result: a code and message, the sender and a list of accepting RoomUserInfo,
 * the gift id and count, a total amount and a list of uids.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class SendMultiGiftRsp implements Serializable {

    public int eCode;            //错误码（0:正确结束，其它:错误码）
    public String sMsg;// 错误消息提示
    public RoomUserInfo tSender; // 送礼物的人
    public List<RoomUserInfo> tAccepters; //收礼物的人
    public int iGiftId;
    public int iGiftNum; //   礼物数量
    public int iAmount;  //全麦送礼价格,单送不填
    public List<Long> vUids; // uid
}
