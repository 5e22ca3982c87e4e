/*
 * Holds the product id strings for one-off in-app purchases and for subscriptions, and returns the
 * id list for a given item type.
 */
package com.melnotia.maimai.wallet;

import java.util.Arrays;
import java.util.List;

public final class WalletProducts {

    private WalletProducts() {
    }


    public static final String PREMIUM = "premium";
    public static final String GAS = "gas";
    public static final String GOLD_MONTHLY = "gold_monthly";
    public static final String GOLD_YEARLY = "gold_yearly";
    // 内购商品id
    private static final String[] INAPP_SKUS = {
            GAS,
            PREMIUM
    };

    // 订阅商品id
    private static final String[] SUBS_SKUS = {
            GOLD_MONTHLY,
            GOLD_YEARLY
    };


    /* Returns the list of sku for the given itemType */
    public static final List<String> getSkus(String itemType) {
        // Only the exact string "inapp" selects the in-app list; any other value, null included,
        // returns the subscription list. Arrays.asList gives a fixed-size list backed by the
        // static array, so callers cannot add or remove ids.
        return "inapp".equals(itemType) ?
                Arrays.asList(INAPP_SKUS) : Arrays.asList(SUBS_SKUS);
    }
}
