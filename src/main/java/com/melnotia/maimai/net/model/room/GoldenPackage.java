/*
 * Describes a recharge package config: a type, an icon, and TotalRecharge entries keyed by
 * integer.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.Map;

public class GoldenPackage implements Serializable {
    public int configType;
    public String configIcon;
    public Map<Integer,TotalRecharge> configs;
}
