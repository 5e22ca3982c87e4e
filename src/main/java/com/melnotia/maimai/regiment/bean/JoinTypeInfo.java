/*
 * Serializable join option: a joinType code, an int value and an image.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;

public class JoinTypeInfo implements Serializable {
    public int joinType;
    public int value;
    public String img;
}
