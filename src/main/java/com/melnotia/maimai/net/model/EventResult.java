package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** A retention event to report: its name and value. */
public class EventResult implements Serializable {
    public String key;
    public String value;
}
