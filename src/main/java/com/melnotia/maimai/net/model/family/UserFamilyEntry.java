/*
 * Wraps one UserFamilyItemInfo as the channel field, stored and returned as given by the setter
 * and getter.
 */
package com.melnotia.maimai.net.model.family;

import java.io.Serializable;

public class UserFamilyEntry implements Serializable {

    private UserFamilyItemInfo channel;

    public UserFamilyItemInfo getChannel() {
        return channel;
    }

    public void setChannel(UserFamilyItemInfo channel) {
        this.channel = channel;
    }
}
