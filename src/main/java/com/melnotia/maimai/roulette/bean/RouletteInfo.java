package com.melnotia.maimai.roulette.bean;

import java.util.List;

/** A room's lucky wheel game: its entry, its players, and once spun the player the wheel stopped at. */
public class RouletteInfo {
    public static final int WAITING = 0;
    public static final int FINISHED = 1;
    public static final int CANCELLED = 2;

    public long gameId;
    public long roomId;
    public long owner;
    public int consumeType;
    public int consumeAmount;
    public boolean includeOwner;
    public int status;
    public List<Player> players;
    /** The winner's uid once spun; 0 before. */
    public long winner;
    /** What the winner took. */
    public long amount;

    public static class Player {
        public long uid;
        public String nickname;
        public String avatar;
    }
}
