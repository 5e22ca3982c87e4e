package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/** Whether a game of the kind is being played now. */
public class ExploreGameAlive implements Serializable {
    public boolean alive;
}
