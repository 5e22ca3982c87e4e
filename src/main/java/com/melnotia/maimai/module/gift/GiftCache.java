/*
 * Fetches the gift and store configurations from the server in two independent requests and keeps
 * them. The gift configuration goes to the shared property and its gift list to the database. The
 * store's mount and light-wave lists go to HorseInfoProvider. The lookups read only the property,
 * so they see the last configuration that was loaded.
 */
package com.melnotia.maimai.module.gift;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.HorseInfoProvider;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.db.AppDatabase;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.StoreConfig;
import com.melnotia.maimai.net.model.UserGift;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The gift catalogue: the server's gift configuration, kept in AppGlobals.giftConfigProperty and
 * in the database (which GiftTypeChecker reads), refreshed by {@link #load()}.
 */
public final class GiftCache {
    /**
     * A single background thread, so database writes leave the calling thread and run one after
     * another in the order they were queued.
     */
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

    private GiftCache() {
    }

    /** Asks the server for the gift configuration and keeps it, and the store's mounts and light waves (HorseInfoProvider). */
    public static void load() {
        MaiMaiAgent.getGiftConfig().subscribe(new BaseObserver<HttpResponse<GiftConfig>>() {
            @Override
            public void onSuccess(HttpResponse<GiftConfig> response) {
                // A response without data leaves the previous configuration in place.
                if (response.data != null) {
                    AppGlobals.giftConfigProperty.set(response.data);
                    // The gifts are copied into an array before the write is queued, so later
                    // changes to the list's contents don't reach the queued write.
                    final Gift[] gifts = response.data.gifts.toArray(new Gift[0]);
                    DB_EXECUTOR.execute(() ->
                            AppDatabase.getInstance(AppContext.get()).giftDao().updateGifts(gifts));
                }
            }
        });
        MaiMaiAgent.getStoreConfig().subscribe(new BaseObserver<HttpResponse<StoreConfig>>() {
            @Override
            public void onSuccess(HttpResponse<StoreConfig> response) {
                if (response.data != null) {
                    HorseInfoProvider.load(response.data.horseList, response.data.lightWaveList);
                }
            }
        });
    }

    /** The panel's gifts, each with a count of 0. */
    public static List<UserGift> getGifts() {
        List<UserGift> list = new ArrayList<>();
        for (Gift gift : AppGlobals.giftConfigProperty.get().gifts) {
            UserGift userGift = new UserGift();
            userGift.setGift(gift);
            list.add(userGift);
        }
        return list;
    }

    public static Gift getGift(long gid) {
        // Searches the current gifts in order and returns the first one with that id, or null when
        // none has it.
        for (Gift gift : AppGlobals.giftConfigProperty.get().gifts) {
            if (gift.getGid() == gid) {
                return gift;
            }
        }
        return null;
    }

    public static Gift get(long gid) {
        return getGift(gid);
    }
}
