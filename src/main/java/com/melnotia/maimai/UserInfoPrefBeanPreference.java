/*
 * Storage-backed form of the session bean. A single lazily created instance registers itself with
 * PreferenceRegistry for UserInfoPrefBean when this class is first loaded. From then on, every
 * accessor reads or writes the key of the same name in the "UserInfoPreference" file through
 * PreferenceStore. saveClass copies a plain bean into storage field by field, so a caller can fill
 * a UserInfoPrefBean and hand it over to persist all nine values in one call. The inherited fields
 * are never written on this instance, so a read of a missing key falls back to their initial zero
 * or "".
 */
package com.melnotia.maimai;

import com.melnotia.maimai.common.storage.PreferenceStore;
import com.melnotia.maimai.preference.PreferenceRegistry;
import com.melnotia.maimai.preference.PreferenceSaver;

/**
 * Singleton registered for UserInfoPrefBean (PreferenceRegistry loads it by name); every getter
 * and setter reads or writes the UserInfoPreference store instead of fields.
 */
public final class UserInfoPrefBeanPreference extends UserInfoPrefBean implements PreferenceSaver {

    private static final String FILE = "UserInfoPreference";

    private static UserInfoPrefBeanPreference sPreference;

    static {
        // get() runs here during class initialisation, so the instance exists and is registered
        // before any other code can use this class's statics.
        PreferenceRegistry.register(UserInfoPrefBean.class, get());
    }

    private UserInfoPrefBeanPreference() {
    }

    public static UserInfoPrefBeanPreference get() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (sPreference == null) {
            synchronized (UserInfoPrefBeanPreference.class) {
                if (sPreference == null) {
                    sPreference = new UserInfoPrefBeanPreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public <T> void saveClass(T t) {
        // Anything that isn't a UserInfoPrefBean, null included, is ignored and nothing is
        // written.
        if (!(t instanceof UserInfoPrefBean)) {
            return;
        }
        UserInfoPrefBean bean = (UserInfoPrefBean) t;
        // These are nine separate puts, made in this order. Nothing groups them into a single
        // write.
        setUid(bean.getUid());
        setLastUid(bean.getLastUid());
        setMyOwnRoomId(bean.getMyOwnRoomId());
        setLastPhoneNum(bean.getLastPhoneNum());
        setCountryCode(bean.getCountryCode());
        setToken(bean.getToken());
        setTokenType(bean.getTokenType());
        setLoginCookie(bean.getLoginCookie());
        setLoginCookieTime(bean.getLoginCookieTime());
    }

    @Override
    public void setUid(long uid) {
        PreferenceStore.put(FILE, "uid", uid);
    }

    @Override
    public long getUid() {
        // The default is the inherited field's initial 0. The cast expects a Long back, so a value
        // of another type under "uid" would throw ClassCastException.
        return (Long) PreferenceStore.get(FILE, "uid", super.getUid());
    }

    @Override
    public void setLastUid(long lastUid) {
        PreferenceStore.put(FILE, "lastUid", lastUid);
    }

    @Override
    public long getLastUid() {
        return (Long) PreferenceStore.get(FILE, "lastUid", super.getLastUid());
    }

    @Override
    public void setMyOwnRoomId(long myOwnRoomId) {
        PreferenceStore.put(FILE, "myOwnRoomId", myOwnRoomId);
    }

    @Override
    public long getMyOwnRoomId() {
        return (Long) PreferenceStore.get(FILE, "myOwnRoomId", super.getMyOwnRoomId());
    }

    @Override
    public void setLastPhoneNum(String lastPhoneNum) {
        PreferenceStore.put(FILE, "lastPhoneNum", lastPhoneNum);
    }

    @Override
    public String getLastPhoneNum() {
        return (String) PreferenceStore.get(FILE, "lastPhoneNum", super.getLastPhoneNum());
    }

    @Override
    public void setCountryCode(int countryCode) {
        PreferenceStore.put(FILE, "countryCode", countryCode);
    }

    @Override
    public int getCountryCode() {
        // The int keys follow the same pattern with Integer, for example an unset countryCode
        // returns 0.
        return (Integer) PreferenceStore.get(FILE, "countryCode", super.getCountryCode());
    }

    @Override
    public void setToken(String token) {
        PreferenceStore.put(FILE, "token", token);
    }

    @Override
    public String getToken() {
        return (String) PreferenceStore.get(FILE, "token", super.getToken());
    }

    @Override
    public void setTokenType(int tokenType) {
        PreferenceStore.put(FILE, "tokenType", tokenType);
    }

    @Override
    public int getTokenType() {
        return (Integer) PreferenceStore.get(FILE, "tokenType", super.getTokenType());
    }

    @Override
    public void setLoginCookie(String loginCookie) {
        PreferenceStore.put(FILE, "loginCookie", loginCookie);
    }

    @Override
    public String getLoginCookie() {
        return (String) PreferenceStore.get(FILE, "loginCookie", super.getLoginCookie());
    }

    @Override
    public void setLoginCookieTime(int loginCookieTime) {
        PreferenceStore.put(FILE, "loginCookieTime", loginCookieTime);
    }

    @Override
    public int getLoginCookieTime() {
        return (Integer) PreferenceStore.get(FILE, "loginCookieTime", super.getLoginCookieTime());
    }
}
