/*
 * Holds the config reply of getAirdropConfig: the airdrop items on offer and the selectable wait
 * levels. Either list stays null until it is set.
 */
package com.melnotia.maimai.airdrop.model;

import java.util.List;

public class AirDropResponseModel {
    private List<AirdropModelItem> giftAirdropList;
    /**
     * Each entry's int waitLevel has the same type as the waitLevel argument that sendAirdrop
     * posts.
     */
    private List<WaitLevelItem> waitLevelList;

    public void setGiftAirdropList(List<AirdropModelItem> data) {
        this.giftAirdropList = data;
    }

    public List<AirdropModelItem> getGiftAirdropList() {
        return this.giftAirdropList;
    }

    public void setWaitLevelList(List<WaitLevelItem> data) {
        this.waitLevelList = data;
    }

    public List<WaitLevelItem> getWaitLevelList() {
        return this.waitLevelList;
    }
}
