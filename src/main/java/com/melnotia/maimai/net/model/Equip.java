package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** An item a user wears or sends (a frame, a ride, a gift with an effect). */
public class Equip implements Serializable {
    /** 1 a gift, 2 an item sent from the bag (MultiGiftNotify.toEquipType). */
    public int type;
    public long id;
    public String effectUrl;
}
