/*
 * Holds one item of the gift layer, built either from a gift notify or from an entering user, and
 * carries the bookkeeping that the combo rows read and write through GiftIdentify: row index, last
 * refresh time, count, stay and send size. When there is a notify, sender and accepter come from
 * it; otherwise the user stands as sender and there is no accepter.
 */
package com.melnotia.maimai.module.gifs.pojo;

import androidx.annotation.NonNull;

import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * One entry of the room's gift layer: a gift that was sent (its combo row and big animation) or a
 * user's entering (its entry animation).
 */
public class GiftInfoEntry implements GiftIdentify, Cloneable {
    /** How long a combo row stays after its last gift, in ms. */
    public static final long STAY_MS = 3000;

    /**
     * The gift constructor reads gift.iNum, so gift is non-null for notify entries and null only
     * for user entries; the getters below branch on that.
     */
    private final MultiGiftNotify gift;
    private final RoomUserInfo roomUserInfo;
    private int currentIndex;
    private long latestRefreshTime;
    private int giftCount;
    /**
     * Every entry starts with the default 3000 ms stay, which the combo row uses to time its
     * removal unless it is changed.
     */
    private long giftStay = STAY_MS;
    private int sendGiftSize;

    public GiftInfoEntry(MultiGiftNotify gift) {
        this.gift = gift;
        this.roomUserInfo = null;
        // The count starts at the notify's number, e.g. 5 for a notify with iNum 5; a user entry
        // keeps 0.
        this.giftCount = gift.iNum;
    }

    public GiftInfoEntry(RoomUserInfo roomUserInfo) {
        this.gift = null;
        this.roomUserInfo = roomUserInfo;
    }

    public MultiGiftNotify getGift() {
        return gift;
    }

    public RoomUserInfo getRoomUserInfo() {
        return roomUserInfo;
    }

    public RoomUserInfo getSenderInfo() {
        return gift == null ? roomUserInfo : gift.tSender;
    }

    public RoomUserInfo getAccepterInfo() {
        // Only the first accepter is reported; a user entry or a missing or empty accepter list
        // gives null, which getAccepterId turns into 0.
        return gift == null || gift.vAccepters == null || gift.vAccepters.isEmpty() ? null : gift.vAccepters.get(0);
    }

    public long getAccepterId() {
        RoomUserInfo accepter = getAccepterInfo();
        return accepter == null ? 0 : accepter.lUid;
    }

    @Override
    public long getTheUserId() {
        RoomUserInfo sender = getSenderInfo();
        return sender == null ? 0 : sender.lUid;
    }

    @Override
    public int getTheGiftId() {
        return gift == null ? 0 : (int) gift.iGiftId;
    }

    @Override
    public int getTheCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setTheCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public long getTheLatestRefreshTime() {
        return latestRefreshTime;
    }

    @Override
    public void setTheLatestRefreshTime(long latestRefreshTime) {
        this.latestRefreshTime = latestRefreshTime;
    }

    @Override
    public int getTheGiftCount() {
        return giftCount;
    }

    @Override
    public void setTheGiftCount(int theGiftCount) {
        giftCount = theGiftCount;
    }

    @Override
    public long getTheGiftStay() {
        return giftStay;
    }

    @Override
    public void setTheGiftStay(long theGiftStay) {
        giftStay = theGiftStay;
    }

    @Override
    public int getSendGiftType() {
        return gift == null ? 0 : gift.sendGiftType;
    }

    @Override
    public int getTheSendGiftSize() {
        return sendGiftSize;
    }

    @Override
    public void setTheSendGiftSize(int theSendGiftTime) {
        sendGiftSize = theSendGiftTime;
    }

    /** The one shown longest ago comes first. */
    @Override
    public int compareTo(@NonNull GiftIdentify o) {
        return Long.compare(latestRefreshTime, o.getTheLatestRefreshTime());
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy shares the notify and user objects but
        // has its own index, times, count, stay and size.
        return super.clone();
    }
}
