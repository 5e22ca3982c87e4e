package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * uid
 * 更新聊天气泡的用户uid
 * <p>
 * chatBubbleId
 * 用户的新的聊天气泡。0为没有聊天气泡
 */
public class UpdateBubbleNotify implements Serializable {
    public long uid;

    public long chatBubbleId;
}
