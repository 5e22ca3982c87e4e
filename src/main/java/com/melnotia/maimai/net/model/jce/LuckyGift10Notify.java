/*
 * A user id with a message; unlike LuckyGift20Notify, it has no user details.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class LuckyGift10Notify implements Serializable {
    public long uid;
    public String message;
}
