/*
 * Plain holder of the login session's nine values, each with a getter and a setter. Every field
 * starts at zero or "" rather than null, so a newly constructed bean reads as logged out.
 * UserInfoPrefBeanPreference overrides every accessor to read and write storage instead. It uses
 * this class's initial field values only as the defaults for keys that haven't been stored yet.
 */
package com.melnotia.maimai;

/**
 * The login session as a plain bean; UserInfoPrefBeanPreference keeps it in storage, so that the
 * session outlives the process. lastUid > 0 means logged in.
 */
public class UserInfoPrefBean {
    private long uid;
    /**
     * A bean made with new starts here at 0, the logged-out value.
     */
    private long lastUid;
    private long myOwnRoomId;
    private String lastPhoneNum = "";
    private int countryCode;
    /**
     * The strings start as "" so reading a fresh bean never yields null, but the setters take any
     * value as given, null included.
     */
    private String token = "";
    private int tokenType;
    private String loginCookie = "";
    private int loginCookieTime;

    /**
     * These field-backed accessors serve only beans made directly. The preference subclass
     * replaces every one of them.
     */
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getLastUid() {
        return lastUid;
    }

    public void setLastUid(long lastUid) {
        this.lastUid = lastUid;
    }

    public long getMyOwnRoomId() {
        return myOwnRoomId;
    }

    public void setMyOwnRoomId(long myOwnRoomId) {
        this.myOwnRoomId = myOwnRoomId;
    }

    public String getLastPhoneNum() {
        return lastPhoneNum;
    }

    public void setLastPhoneNum(String lastPhoneNum) {
        this.lastPhoneNum = lastPhoneNum;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public int getLoginCookieTime() {
        return loginCookieTime;
    }

    public void setLoginCookieTime(int loginCookieTime) {
        this.loginCookieTime = loginCookieTime;
    }
}
