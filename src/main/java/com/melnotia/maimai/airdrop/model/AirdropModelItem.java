package com.melnotia.maimai.airdrop.model;

import java.util.List;

/** An airdrop the user can send: its name, price and gifts. */
public class AirdropModelItem {
    private long id;
    private String name;
    private long amount;
    private int type;
    private List<AirdropGiftItem> airdropGiftList;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public List<AirdropGiftItem> getAirdropGiftList() {
        return airdropGiftList;
    }
}
