package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/** A game on the explore tab; startTime and endTime are the hours it is open. */
public class ExploreGameConfig implements Serializable {
    public Integer gameType;
    public String name;
    public String icon;
    public int startTime;
    public int endTime;

    public ExploreGameConfig() {
    }

    /** A game tile of the app's own (110 the PK square, 111 voice cards). */
    public ExploreGameConfig(int gameType) {
        this.gameType = gameType;
    }
}
