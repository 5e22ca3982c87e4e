package com.melnotia.maimai.data.gift;

import android.text.TextUtils;

import com.melnotia.maimai.manager.gift.EquipManager;
import com.melnotia.maimai.net.model.Equip;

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

    /** A gift with a big animation (an effect in the gift configuration). */
    public static boolean isEffectGift(long gid) {
        Equip equip = EquipManager.getEquip(1, gid);
        return equip != null && !TextUtils.isEmpty(equip.effectUrl);
    }
}
