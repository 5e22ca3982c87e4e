/*
 * A card's type code and its quantity, both zero until set.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class JackpotCard implements Serializable {
    public int type;
    public int quantity;
}
