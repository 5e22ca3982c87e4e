package com.melnotia.maimai.roulette.bean;

import java.util.List;

/** The room's wheel, if one is open, and the entry amounts a new one may ask. */
public class RouletteInfoData {
    public RouletteInfo game;
    public List<Integer> amounts;
}
