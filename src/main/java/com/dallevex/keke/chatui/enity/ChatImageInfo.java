package com.dallevex.keke.chatui.enity;

import java.io.Serializable;

/** An image sent in the room's chat. */
public class ChatImageInfo implements Serializable {
    public String imageUrl;
}
