/*
 * Holds the profile of the user attached to an ActivityItem: its ids, its display strings and
 * three int levels.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class ActivityUser implements Serializable {

    public long uid;
    public String avatar;
    public String nick;
    public int gender;
    public int richLevel;
    public int aristocracyLevel;
    public int charmLevel;
    public String aristocracyIcon;
}
