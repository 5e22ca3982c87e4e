package com.melnotia.maimai.tarot.notify;

import com.melnotia.maimai.tarot.bean.TarotInfo;

import java.io.Serializable;

/** A room's tarot game changed: its state, and the player revealed (out) in a round, if one was. */
public class TarotNotify implements Serializable {
    public TarotInfo info;
    public TarotUserInfo revealed;
}
