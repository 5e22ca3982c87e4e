/*
 * Serializable data record of a long uid plus seven String fields named for a user, a host, a
 * group and a message text.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RegimentEnterNotify implements Serializable{
    public long uid;
    public String userNick;
    public String userAvatar;
    public String groupName;
    public String groupMedal;
    public String msg;
    public String hostNick;
    public String hostAvatar;
}
