package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** An item a user wears or sends (a frame, a ride, a gift with an effect). */
public class Equip implements Serializable {
    public String effectUrl;
}
