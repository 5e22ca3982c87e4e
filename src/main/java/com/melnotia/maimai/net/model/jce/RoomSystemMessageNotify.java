/*
 * Serializable message of a title, a long roomId and a content String, with no logic.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSystemMessageNotify implements Serializable {
    public String title;
    public long roomId;
    public String content;
}
