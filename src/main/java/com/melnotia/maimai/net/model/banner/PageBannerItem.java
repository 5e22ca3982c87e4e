/*
 * Holds one banner entry as private fields behind plain getters and setters: begin and end times,
 * on and off hour and minute values, a position, slot codes for Android and iOS, a jump type and a
 * target room id. The only logic classifies sortType through two predicates that compare it with
 * private constants.
 */
package com.melnotia.maimai.net.model.banner;

import java.io.Serializable;

public class PageBannerItem implements Serializable {

    /**
     * Private codes for sortType; callers can test them only through isTypeNormal and
     * isTypeAdFlag, so changing a value here changes which banners those predicates match.
     */
    private static final int SType_Normal = 2;
    private static final int SType_AdFlag = 4;

    private long beginTime;
    private long endTime;
    private int etype;
    private int id;
    private int ipos;
    private int itime;
    private long offHour;
    private long offMin;
    private long onHour;
    private long onMin;
    /**
     * Raw sort code; any value other than the two constants above, for example 3, leaves both
     * predicates false.
     */
    private int sortType;
    private String stourl;
    private String surl;
    private String androidSlotCode;
    private String iosSlotCode;
    private int jumpType;
    private long toRoomId;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getEtype() {
        return etype;
    }

    public void setEtype(int etype) {
        this.etype = etype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIpos() {
        return ipos;
    }

    public void setIpos(int ipos) {
        this.ipos = ipos;
    }

    public int getItime() {
        return itime;
    }

    public void setItime(int itime) {
        this.itime = itime;
    }

    public long getOffHour() {
        return offHour;
    }

    public void setOffHour(long offHour) {
        this.offHour = offHour;
    }

    public long getOffMin() {
        return offMin;
    }

    public void setOffMin(long offMin) {
        this.offMin = offMin;
    }

    public long getOnHour() {
        return onHour;
    }

    public void setOnHour(long onHour) {
        this.onHour = onHour;
    }

    public long getOnMin() {
        return onMin;
    }

    public void setOnMin(long onMin) {
        this.onMin = onMin;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public String getStourl() {
        return stourl;
    }

    public void setStourl(String stourl) {
        this.stourl = stourl;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getAndroidSlotCode() {
        return androidSlotCode;
    }

    public void setAndroidSlotCode(String androidSlotCode) {
        this.androidSlotCode = androidSlotCode;
    }

    public String getIosSlotCode() {
        return iosSlotCode;
    }

    public void setIosSlotCode(String iosSlotCode) {
        this.iosSlotCode = iosSlotCode;
    }

    /**
     * True only when sortType equals SType_Normal, so 2 gives true here and false in isTypeAdFlag;
     * the two checks can never both be true.
     */
    public boolean isTypeNormal() {
        return sortType == SType_Normal;
    }

    /**
     * True only for sortType 4; an item never given a sortType keeps the int default 0 and matches
     * neither predicate.
     */
    public boolean isTypeAdFlag() {
        return sortType == SType_AdFlag;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public long getToRoomId() {
        return toRoomId;
    }

    public void setToRoomId(long toRoomId) {
        this.toRoomId = toRoomId;
    }
}
