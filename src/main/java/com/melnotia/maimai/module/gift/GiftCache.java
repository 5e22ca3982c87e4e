package com.melnotia.maimai.module.gift;

import com.melnotia.maimai.net.model.Gift;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The gifts known to the app, by id, as the server last listed them. */
public final class GiftCache {
    private static final Map<Long, Gift> GIFTS = new ConcurrentHashMap<>();

    private GiftCache() {
    }

    public static void put(List<Gift> gifts) {
        if (gifts != null) {
            for (Gift gift : gifts) {
                GIFTS.put(gift.getGid(), gift);
            }
        }
    }

    public static Gift getGift(long gid) {
        return GIFTS.get(gid);
    }
}
