package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** Switches of the app that the server hands out. */
public class AppConfig implements Serializable {
    /** 1 when one-to-one paid chat is open. */
    public int singleChatSwitch;
}
