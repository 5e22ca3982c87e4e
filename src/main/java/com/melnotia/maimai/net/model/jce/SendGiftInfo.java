/*
 * Serializable gift record for one transfer: sender and receiver ids and nicknames, gift type,
 * count, URL and name, and each side's rich level, aristocracy level and aristocracy icon String.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SendGiftInfo implements Serializable {

    public long lSendUid;          // 送出方UID
    public String sSendNickName;   // 送出方昵称
    public long lRcvUid;           // 接受方UID
    public String sRcvNickName;    // 接受方昵称
    public int giftType;           // 礼物类形 0-普通 1-宝箱
    public int iGiftNum;           // 数量
    public String sGiftUrl;        // 礼物URL/动画地址
    public String sGiftName;       //礼物名
    public int iSendRichLevel;
    public int iSendAristocracyLevel;
    public String iSendAristocracyIcon;
    public int iRcvRichLevel;
    public int iRcvAristocracyLevel;
    public String iRcvAristocracyIcon;
}
