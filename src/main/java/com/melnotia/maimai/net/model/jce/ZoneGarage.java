/*
 * Garage listing: the list of cars plus an integer total.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class ZoneGarage implements Serializable {

    public List<ZoneGarageCar> list;
    public int total;
}
