/*
 * Serializable wrapper around a single FoodShareDetail reference, with no behavior of its own.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RamadanShareInfoNotify implements Serializable{
    public FoodShareDetail foodShareDetail;
}
