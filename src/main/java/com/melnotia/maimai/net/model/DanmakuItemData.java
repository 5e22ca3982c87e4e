package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** What the bullet comment input shows: its hint and price. */
public class DanmakuItemData implements Serializable {
}
