package com.melnotia.maimai.net.model.im;

import java.io.Serializable;

/** The last message of a conversation, as its list row shows it. */
public class LastChatMessage implements Serializable {
    public long createTime;
    public String content;
}
