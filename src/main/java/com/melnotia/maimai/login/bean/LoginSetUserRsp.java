/*
 * Serializable response holder that pairs a reward flag with a HeadFrameInfo. The frame stays null
 * and the flag stays false until their setters run.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

public class LoginSetUserRsp implements Serializable {

    private boolean hasReward;
    private HeadFrameInfo headFrameInfo;

    public boolean isHasReward() {
        return hasReward;
    }

    public void setHasReward(boolean hasReward) {
        this.hasReward = hasReward;
    }

    public HeadFrameInfo getHeadFrameInfo() {
        return headFrameInfo;
    }

    public void setHeadFrameInfo(HeadFrameInfo headFrameInfo) {
        this.headFrameInfo = headFrameInfo;
    }
}
