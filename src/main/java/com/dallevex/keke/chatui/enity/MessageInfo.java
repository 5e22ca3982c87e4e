/*
 * Envelope for one chat list entry: an integer kind from the twelve TYPE_ constants and an Object
 * payload. Nothing checks that the payload matches the kind, so a reader has to cast according to
 * getType.
 */
package com.dallevex.keke.chatui.enity;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    public static final int TYPE_SIMPLE = 1;
    public static final int TYPE_SYSTEM = 2;
    public static final int TYPE_GIFT = 3;
    public static final int TYPE_EXPRESSION = 4;
    public static final int TYPE_NOTICE = 5;
    public static final int TYPE_BROADCAST = 6;
    public static final int TYPE_LUCKYBAG = 7;
    public static final int TYPE_IMAGE = 8;
    public static final int TYPE_ENTER = 9;
    public static final int TYPE_PKSTART = 10;
    public static final int TYPE_AIRDROP_SEND = 11;
    public static final int TYPE_AIRDROP_REC = 12;
    /**
     * 消息类型,取值为上面的 TYPE_ 常量
     */
    private int type;
    private Object data;

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    /**
     * Sets kind and payload together; with both fields private, neither can change without the
     * other.
     */
    public void setData(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
