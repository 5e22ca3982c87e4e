/*
 * Carries the user's chip balance and ticket balance as long values.
 */
package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

public class DiceChipResult implements Serializable {

    public long balance;//余额
    public long ticketBalance;//飞机票余额

}
