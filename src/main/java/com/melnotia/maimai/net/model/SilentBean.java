/*
 * Serializable mute record: a user id, a time value in seconds and one flag, read through
 * isSilent, which its comment says covers either a mic ban or a chat ban.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class SilentBean implements Serializable {
    private long uid;//用户id
    private int silentAtSeconds;//时间
    private boolean silent;//禁麦或者禁言

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getSilentAtSeconds() {
        return silentAtSeconds;
    }

    public void setSilentAtSeconds(int silentAtSeconds) {
        this.silentAtSeconds = silentAtSeconds;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
