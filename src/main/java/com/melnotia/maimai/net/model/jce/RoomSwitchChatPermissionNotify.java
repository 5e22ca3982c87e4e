/*
 * Serializable notice of a room id, an int disabled value, and title and content texts.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSwitchChatPermissionNotify implements Serializable {
    public long roomId;
    public int disabled;
    public String title;
    public String content;
}
