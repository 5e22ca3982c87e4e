/*
 * Plain serializable holder for one horse entry: id, name, several URL strings, mode, money, valid
 * days and level, with no logic.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class HorseInfo implements Serializable {
    public long horseId;
    public String name;
    public String effectUrl;
    public String androidUrl;
    public String iosUrl;
    public int mode;
    public String audioUrl;
    public long money;
    public int validDay;
    public int level;
    public String toUrl;
}
