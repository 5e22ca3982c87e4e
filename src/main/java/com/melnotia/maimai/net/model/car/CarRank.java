/*
 * Serializable ranking entry pairing a player's avatar string and nickname with an amount.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;

public class CarRank implements Serializable{
    public String headPortrait;
    public String nickname;
    public long amount;
}
