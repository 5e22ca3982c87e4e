/*
 * Reads and writes the logged-in user's fields in UserInfoPrefBean through PreferenceRegistry,
 * fetching the bean again on each call. Login state depends on the last uid, not the current uid,
 * so setCurrent(long) sets both. Several alias methods forward to getUid2 or getOrCreateOwnRoomId.
 * Logging out goes through clearUserInfo, then refreshLoginState to drop the cached user.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.net.model.jce.ERegOrigin;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.preference.PreferenceRegistry;

/**
 * 当前登录用户信息管理
 */
public class UserSessionHelper {

    private static final String LOG_TAG = "MaiMaiLogin";
    /**
     * 注册渠道，用于标识登录用户的注册来源
     */
    public static ERegOrigin regOrigin = ERegOrigin.ERO_HUYA;


    public static long getUid2() {
        return PreferenceRegistry.getPreference(UserInfoPrefBean.class).getUid();
    }

    public static void setUid2(long value) {
        PreferenceRegistry.getPreference(UserInfoPrefBean.class).setUid(value);
    }

    /**
     * Because this reads the last uid, setUid2 alone does not change login state. After
     * clearUserInfo the last uid is -1, so this returns false.
     */
    public static boolean isLoggedIn() {
        return getLastUid2() > 0;
    }


    public static long getOrCreateOwnRoomId() {
        long ownerId = PreferenceRegistry.getPreference(UserInfoPrefBean.class).getMyOwnRoomId();
        // With a stored room id of 0 and uid 12345, this stores 12345 and returns it. If the uid
        // is also 0, it stores 0 and tries again on the next call.
        if (ownerId <= 0) {
            ownerId = getUid2();
            setMyOwnRoomId2(ownerId);
        }
        return ownerId;
    }

    public static void setMyOwnRoomId2(long roomId) {
        PreferenceRegistry.getPreference(UserInfoPrefBean.class).setMyOwnRoomId(roomId);
    }


    public static void setLastPhoneNum2(String lastPhoneNum) {
        PreferenceRegistry.getPreference(UserInfoPrefBean.class).setLastPhoneNum(lastPhoneNum);
    }


    public static void setCountryCode2(int countryCode) {
        PreferenceRegistry.getPreference(UserInfoPrefBean.class).setCountryCode(countryCode);
    }



    public static void setLastUid2(long mLastUid) {
        PreferenceRegistry.getPreference(UserInfoPrefBean.class).setLastUid(mLastUid);
    }



    public static String getLastPhoneNum2() {
        return PreferenceRegistry.getPreference(UserInfoPrefBean.class).getLastPhoneNum();
    }


    public static int getCountryCode2() {
        return PreferenceRegistry.getPreference(UserInfoPrefBean.class).getCountryCode();
    }


    public static long getLastUid2() {
        return PreferenceRegistry.getPreference(UserInfoPrefBean.class).getLastUid();
    }



    public static String getToken2() {
        return PreferenceRegistry.getPreference(UserInfoPrefBean.class).getToken();
    }

    public static void setToken2(String token) {
        PreferenceRegistry.getPreference(UserInfoPrefBean.class).setToken(token);
    }

    public static int getTokenType2() {
        return PreferenceRegistry.getPreference(UserInfoPrefBean.class).getTokenType();
    }

    /**
     * Stores a whole bean at once, unlike the single-field setters here.
     */
    public static void saveUserInfo(UserInfoPrefBean mUserInfoPrefBean){
        PreferenceRegistry.save(mUserInfoPrefBean);
    }


    public static void setLoginCookie2(String lastLoginCookie) {
        PreferenceRegistry.getPreference(UserInfoPrefBean.class).setLoginCookie(lastLoginCookie);
    }


    public static String getLoginCookie2() {
        return PreferenceRegistry.getPreference(UserInfoPrefBean.class).getLoginCookie();
    }

    public static void setLoginCookieTime2(int cookieTime) {
        PreferenceRegistry.getPreference(UserInfoPrefBean.class).setLoginCookieTime(cookieTime);
    }

    public static int getLoginCookieTime2() {
        return PreferenceRegistry.getPreference(UserInfoPrefBean.class).getLoginCookieTime();
    }

    /**
     * Last uid is set to -1 as the final step, so isLoggedIn stays true until the other fields are
     * reset. The last phone number and country code are not cleared.
     */
    public static void clearUserInfo() {
        setUid2(0);
        setToken2("");
        setLoginCookie2("");
        setLoginCookieTime2(0);
        setMyOwnRoomId2(0);
        setLastUid2(-1);
    }

    /** The logged-in user's id, under the names that other screens use. */
    public static long getUid() {
        return getUid2();
    }

    public static long currentUid() {
        return getUid2();
    }

    public static long uid() {
        return getUid2();
    }

    public static long getUserId() {
        return getUid2();
    }

    public static long current() {
        return getUid2();
    }

    /** The user's own room, under the names that other screens use. */
    public static long getRoomId() {
        return getOrCreateOwnRoomId();
    }

    public static long getMyRoomId() {
        return getOrCreateOwnRoomId();
    }

    public static long myRoomId() {
        return getOrCreateOwnRoomId();
    }

    public static void setRoomId(long roomId) {
        setMyOwnRoomId2(roomId);
    }

    /** The logged-in account: its uid also marks the session as logged in; -1 logs out. */
    public static void setCurrent(long uid) {
        // Since isLoggedIn needs a last uid above 0, passing 0 also logs out.
        setUid2(uid);
        setLastUid2(uid);
    }

    /** The session token of the logged-in account. */
    public static void setCurrent(String token) {
        setToken2(token);
    }

    /** Drops the cached current user once the session is gone. */
    public static void refreshLoginState() {
        // While logged in this does nothing; call it after clearUserInfo.
        if (!isLoggedIn()) {
            AppGlobals.userInfoProperty.set(null);
        }
    }

    public static UserInfo getCurrentUser() {
        // After refreshLoginState runs on logout, this may no longer return the filled-in user.
        return AppGlobals.userInfoProperty.get();
    }

}
