package com.melnotia.maimai.module.gift;

import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.UserGift;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gift catalogue in memory: whoever loads the catalogue (the room's gift panel) puts it here
 * with update; the screens read the whole list or one gift by its id (null when it isn't there).
 */
public final class GiftCache {
    private static final List<UserGift> GIFTS = new CopyOnWriteArrayList<>();

    private GiftCache() {
    }

    public static void update(List<UserGift> gifts) {
        GIFTS.clear();
        if (gifts != null) {
            GIFTS.addAll(gifts);
        }
    }

    public static List<UserGift> getGifts() {
        return new ArrayList<>(GIFTS);
    }

    public static Gift get(long gid) {
        for (UserGift gift : GIFTS) {
            if (gift.getGift() != null && gift.getGift().getGid() == gid) {
                return gift.getGift();
            }
        }
        return null;
    }
}
