package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SendMessageReq implements Serializable {

    public UserId tId;
    public int eType;             // 消息类型用户可以使用 ERoomDataType::GIFT | ERoomDataType::MSG | ERoomDataType::PIC | ERoomDataType::BAR
    public String sContent;       // MSG  聊天文字内容
    // IMG 图片url
    public SendGiftInfo tGiftInfo;
}
