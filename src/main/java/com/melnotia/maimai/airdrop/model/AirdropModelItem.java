package com.melnotia.maimai.airdrop.model;

import java.util.List;

/**
 * One airdrop type of the config (type 1 luxury, type 2 super): its price in gold and the gifts it
 * drops.
 */
public class AirdropModelItem {
    private int id;
    private int type;
    private String name;
    private long amount;
    private List<AirdropGiftItem> airdropGiftList;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getAmount() {
        return amount;
    }

    public List<AirdropGiftItem> getAirdropGiftList() {
        return airdropGiftList;
    }
}
