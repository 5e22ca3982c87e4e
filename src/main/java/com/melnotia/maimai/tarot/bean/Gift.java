package com.melnotia.maimai.tarot.bean;

/** A gift as the tarot's cards and gift pack show it. */
public class Gift {
    private final String url;
    private final String giftName;
    private final long price;

    public Gift(String url, String giftName, long price) {
        this.url = url;
        this.giftName = giftName;
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public String getGiftName() {
        return giftName;
    }

    public long getPrice() {
        return price;
    }
}
