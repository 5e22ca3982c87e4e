package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/** A game on the explore tab; startTime and endTime are the hours it is open. */
public class ExploreGameConfig implements Serializable {
    public Integer gameType;
    public String name;
    public String icon;
    public int startTime;
    public int endTime;
}
