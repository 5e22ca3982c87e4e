/*
 * Logs a Firebase event, plus a First-prefixed variant that fires once per user id. Which variants
 * have been sent is remembered in a PreferenceStore group.
 */
package com.melnotia.maimai.analytics;

import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.common.storage.PreferenceStore;

public class FirstTimeTracker {
    private static final String FIRST_TIME_WITH_UID = "FirstTimeWithUid";

    public static final String KEY_HOME_GUIDE_ENABLE = "Key_HomeGuide_Enable";//首页新手引导是否被打开

    /**
     * trackFirstTime 会把事件记录2次,
     * 第一次是 "First".$NAME., 第二次是 $NAME,
     * 第一次只会记录一次,第二次每次调用都会记录,
     * 第一次触发记录第一次事件,
     */
    public static void trackFirstTime(String event) {
        String firstEvent = "First" + event;
        if (isFirstTime(firstEvent)) {
            AnalyticsTracker.getInstance().logEvent2(firstEvent);
            // Stored as false, so later calls for the same uid skip the First event.
            setFirstTime(firstEvent, false);
        }

        AnalyticsTracker.getInstance().logEvent2(event);
    }

    public static boolean isFirstTime(String event) {

        // The key is event_uid, for example FirstLogin_42 for user 42, so another account on the
        // same device starts fresh; a key that is not stored yet reads as true.
        return (Boolean) PreferenceStore.get(FIRST_TIME_WITH_UID, event + "_" + UserSessionHelper.getUid2(), true);
    }

    public static void setFirstTime(String event, boolean first) {
        PreferenceStore.put(FIRST_TIME_WITH_UID, event + "_" + UserSessionHelper.getUid2(), first);
    }

}
