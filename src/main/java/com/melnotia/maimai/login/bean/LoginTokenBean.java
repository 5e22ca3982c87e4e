/*
 * Holds a login token string together with its issue time, timeout and uid, all as plain values.
 * The class itself never combines issueTime and timeout, so any expiry check has to happen outside
 * it.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

public class LoginTokenBean implements Serializable {
    String token;
    long issueTime;
    /**
     * timeout is an int while issueTime is a long, and the class defines no unit for either.
     */
    int timeout;
    long uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "LoginTokenBean{" +
                "token='" + token + '\'' +
                ", issueTime=" + issueTime +
                ", timeout=" + timeout +
                ", uid=" + uid +
                '}';
    }
}
