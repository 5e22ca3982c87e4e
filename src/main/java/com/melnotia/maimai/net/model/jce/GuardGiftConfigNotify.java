/*
 * Lists naming gifts. Each one pairs two users, left and right, with a gift id, a creation time
 * and how long the naming lasts.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class GuardGiftConfigNotify implements Serializable {
    public List<NamingGift> gifts;

    public static class NamingGift implements Serializable {
        public long giftId;
        /** Seconds the naming lasts. */
        public long timeout;
        public long createTime;
        public SimpleUserInfo left;
        public SimpleUserInfo right;
    }
}
