/*
 * Serializable record of a uid, two int counts, a long giftId and a blockAvatar flag.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSeatBlockUser implements Serializable {
    public long uid;
    public int num;
    public int mushroomNum;
    public long giftId;
    public boolean blockAvatar;
}
