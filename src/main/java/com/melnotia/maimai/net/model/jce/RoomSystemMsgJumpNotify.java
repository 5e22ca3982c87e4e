/*
 * Serializable notice of title, content, button label, url, an int jumpType and a long roomId.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSystemMsgJumpNotify implements Serializable {
    public String title;
    public String content;
    public String buttonName;
    public String url;
    public int jumpType;
    public long roomId; // 房间号
}
