/*
 * Holds the reply of getAirdropInfo for one record: the sender's user info, a status code, a
 * remaining-seconds count and whether the current user has already drawn.
 */
package com.melnotia.maimai.airdrop.model;

import com.melnotia.maimai.net.model.AirdropUserInfo;

public class AirdropDetailsModel {

    private AirdropUserInfo user;
    /**
     * Fields keep Java defaults (0, false, null) when the reply omits them.
     */
    private int status;
    private int leaveSecond;
    private boolean hasDraw;

    public AirdropUserInfo getUser() {
        return user;
    }

    public void setUser(AirdropUserInfo user) {
        this.user = user;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLeaveSecond() {
        return leaveSecond;
    }

    public void setLeaveSecond(int leaveSecond) {
        this.leaveSecond = leaveSecond;
    }

    public boolean isHasDraw() {
        return hasDraw;
    }

    public void setHasDraw(boolean hasDraw) {
        this.hasDraw = hasDraw;
    }
}
