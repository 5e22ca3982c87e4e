package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The gift configuration kept in AppGlobals.giftConfigProperty. */
public class GiftConfig implements Serializable {
    /** The gifts of the gift panel, in its order. */
    public List<Gift> gifts = new ArrayList<>();
    /** The items with an effect (a gift's big animation ...). */
    public List<Equip> equips = new ArrayList<>();
}
