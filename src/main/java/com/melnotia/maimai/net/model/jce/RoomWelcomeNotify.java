/*
 * Serializable welcome record of a room id, a user id and a message text.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomWelcomeNotify implements Serializable {
    public long roomId;
    public long uid;
    public String message;
}
