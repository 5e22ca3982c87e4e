/*
 * A broadcast payload: an integer type code plus its content text.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class BroadcastNotify implements Serializable {
    public int broadcastType;
    public String content;
}
