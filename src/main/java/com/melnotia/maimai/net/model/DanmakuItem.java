package com.melnotia.maimai.net.model;

import com.melnotia.maimai.luckynumber.bean.ActivityRank;

import java.io.Serializable;

/** A bullet comment shown over the room: its sender (uid, nick, avatar) and its text. */
public class DanmakuItem extends ActivityRank implements Serializable {
    public String text;
}
