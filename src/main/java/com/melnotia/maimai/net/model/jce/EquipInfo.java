package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** An item a user wears (avatar frame, entrance animation); the server fills it. */
public class EquipInfo implements Serializable {
    /** The item's picture. */
    public String url;
}
