/*
 * A Serializable type with no fields; an instance carries no data.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class FoodShareDetail implements Serializable {
}
