/*
 * Who is editing, which room, and the new description text.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EditRoomDescReq implements Serializable {
    public UserId tId;
    public long lRoomId;
    public String content;
}
