/*
 * Serializable seat entry made of an icon string and an int order.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class SeatVO implements Serializable {
    public String icon;
    /** 0-7 1-6 2-5*/
    public int order;
}
