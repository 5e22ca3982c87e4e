package com.melnotia.maimai.tarot.gift;

import com.melnotia.maimai.tarot.bean.Gift;

/** The tarot's view of the app's gift catalogue. */
public final class GiftCache {
    private GiftCache() {
    }

    /** The gift, or null when the catalogue has none of that id. */
    public static Gift getGift(long gid) {
        com.melnotia.maimai.net.model.Gift gift = com.melnotia.maimai.module.gift.GiftCache.getGift(gid);
        return gift == null ? null : new Gift(gift.getGUrl(), gift.getGiftName(), gift.getMoney());
    }
}
