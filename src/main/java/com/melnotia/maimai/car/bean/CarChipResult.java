/*
 * Balances returned by the bet request in CarApiService.chipCar.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;

public class CarChipResult implements Serializable {
    public long balance;
    public long ticketBalance;
}
