/*
 * Serializable privilege entry holding an image and a description text.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;

public class Privilege implements Serializable {
    public String img;
    public String desc;
}
