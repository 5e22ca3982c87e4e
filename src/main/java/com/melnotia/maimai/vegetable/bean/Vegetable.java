/*
 * Serializable description of one food option; selectCoin starts at zero unless something assigns
 * it.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

public class Vegetable implements Serializable {

    public String img;

    public int foodId;

    public String name;

    public int times;

    public int selectCoin = 0;

}
