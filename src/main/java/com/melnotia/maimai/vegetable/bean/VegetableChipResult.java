/*
 * Serializable carrier of two long balances, balance and ticketBalance.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

public class VegetableChipResult  implements Serializable {

    public long balance;

    public long ticketBalance;

}
