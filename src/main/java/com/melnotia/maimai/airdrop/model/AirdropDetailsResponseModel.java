/*
 * Holds the reply of getAirdropDetail: the airdrop summary, the sending user and the list of
 * draws. The draw list is shown row by row by AirdropDetailsAdapter.
 */
package com.melnotia.maimai.airdrop.model;

import com.melnotia.maimai.net.model.AirdropUserInfo;

import java.util.List;

public class AirdropDetailsResponseModel {

    private GiftAirdrop giftAirdrop;
    private AirdropUserInfo user;
    /**
     * May stay null when the reply has no list, so callers should check before handing it to an
     * adapter.
     */
    private List<DrawLog> drawLogList;

    public GiftAirdrop getGiftAirdrop() {
        return giftAirdrop;
    }

    public void setGiftAirdrop(GiftAirdrop giftAirdrop) {
        this.giftAirdrop = giftAirdrop;
    }

    public AirdropUserInfo getUser() {
        return user;
    }

    public void setUser(AirdropUserInfo user) {
        this.user = user;
    }

    public List<DrawLog> getDrawLogList() {
        return drawLogList;
    }

    public void setDrawLogList(List<DrawLog> drawLogList) {
        this.drawLogList = drawLogList;
    }


}
