package com.melnotia.maimai.airdrop.model;

import java.util.List;

/**
 * Result of getAirdropDetail. drawLogList holds the rows that AirdropDetailsAdapter binds.
 */
public class AirdropDetailsResponseModel {

    private GiftAirdrop giftAirdrop;
    private AirdropDetailsUser user;
    /**
     * Null until set; nothing here replaces it with an empty list.
     */
    private List<DrawLog> drawLogList;

    public GiftAirdrop getGiftAirdrop() {
        return giftAirdrop;
    }

    public void setGiftAirdrop(GiftAirdrop giftAirdrop) {
        this.giftAirdrop = giftAirdrop;
    }

    public AirdropDetailsUser getUser() {
        return user;
    }

    public void setUser(AirdropDetailsUser user) {
        this.user = user;
    }

    public List<DrawLog> getDrawLogList() {
        return drawLogList;
    }

    public void setDrawLogList(List<DrawLog> drawLogList) {
        this.drawLogList = drawLogList;
    }


}
