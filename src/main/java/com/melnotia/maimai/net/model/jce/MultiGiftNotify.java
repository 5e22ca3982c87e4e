package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.module.gift.GiftCache;
import com.melnotia.maimai.net.model.Gift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A gift sent in a room, to one or more accepters; giftType 3 is a lucky gift, with the prize of each accepter. */
public class MultiGiftNotify implements Serializable {
    public RoomUserInfo tSender;
    public List<RoomUserInfo> vAccepters;
    public long iGiftId;
    public int iAmount;
    public int iNum;
    public int giftType;
    public int sendGiftType;
    public int evilOrAngel;
    public List<UserLuckyGift> luckyGifts;

    public MultiGiftNotify() {
    }

    public MultiGiftNotify(RoomUserInfo sender, RoomUserInfo accepter, long giftId, int num, int amount) {
        this.tSender = sender;
        this.vAccepters = new ArrayList<>();
        this.vAccepters.add(accepter);
        this.iGiftId = giftId;
        this.iNum = num;
        this.iAmount = amount;
    }

    /** The gift's picture, from the gift catalogue. */
    public String getImg() {
        Gift gift = GiftCache.getGift(iGiftId);
        return gift == null ? null : gift.getGUrl();
    }

    public RoomUserInfo getAccepterByUid(long uid) {
        if (vAccepters != null) {
            for (RoomUserInfo accepter : vAccepters) {
                if (accepter != null && accepter.lUid == uid) {
                    return accepter;
                }
            }
        }
        return null;
    }

    /** The equip type of a send type: gifts sent from the bag (2) are of type 2, the rest 1. */
    public static int toEquipType(int sendGiftType) {
        return sendGiftType == 2 ? 2 : 1;
    }

    public static class UserLuckyGift implements Serializable {
        public long uid;
        public long giftId;
        public int giftNum;
        public int sendGiftType;
    }
}
