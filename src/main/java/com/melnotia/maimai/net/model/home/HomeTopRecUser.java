/*
 * Minimal user identity: userid, nick and avatar only.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

public class HomeTopRecUser implements Serializable {
    public long userid;
    public String nick;
    public String avatar;
}
