/*
 * Serializable payload naming a room user, with title, content text and a song id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SingEndNotify implements Serializable {
    public RoomSimpleUserInfo user;
    public String title;
    public String content;

    public long songId;
}
