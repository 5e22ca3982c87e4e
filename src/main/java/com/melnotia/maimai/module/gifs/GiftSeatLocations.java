package com.melnotia.maimai.module.gifs;

import java.util.HashMap;
import java.util.Map;

/** Where each seat is on the screen (window coordinates), for the gifts that fly to it; -1 is the owner's seat. */
public final class GiftSeatLocations {
    private static final Map<Integer, int[]> LOCATIONS = new HashMap<>();

    private GiftSeatLocations() {
    }

    public static void putSeatLocation(int seatId, int[] location) {
        LOCATIONS.put(seatId, location);
    }

    public static int[] getSeatLocation(int seatId) {
        return LOCATIONS.get(seatId);
    }
}
