/*
 * Holds one rule as min and max fire bounds with an exchange gold amount.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class FireScoreRule implements Serializable {
    public int exchangeGold;
    public int maxFire;
    public int minFire;
}
