package com.melnotia.maimai.data.gift;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.db.AppDatabase;
import com.melnotia.maimai.net.model.Gift;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Looks a gift up in the gift catalogue the app keeps. */
public final class GiftTypeChecker {
    private static final ExecutorService DB = Executors.newSingleThreadExecutor();

    private GiftTypeChecker() {
    }

    /** The gift, or null when the catalogue doesn't hold it. */
    public static Gift getGift(int gid) {
        try {
            return DB.submit(() -> AppDatabase.getInstance(AppContext.get()).giftDao().getGift(gid)).get();
        } catch (Exception e) {
            return null;
        }
    }
}
