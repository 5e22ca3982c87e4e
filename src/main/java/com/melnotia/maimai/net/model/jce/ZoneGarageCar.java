/*
 * One garage car: equip id, name, image, description, expired flag, deadline, and audio and effect
 * URLs.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ZoneGarageCar implements Serializable {

    public long equipId;
    public String name;
    public String img;
    public String desc;
    public boolean expired;
    public long deadline;
    public String audioUrl;
    public String effectUrl;
}
