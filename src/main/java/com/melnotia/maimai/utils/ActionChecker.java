/*
 * Decides whether the current user is silenced, reading the user from the global user-info
 * property, and when asked shows a toast explaining it.
 */
package com.melnotia.maimai.utils;

import android.text.TextUtils;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.net.model.jce.UserInfo;

/** Whether the user's account is silenced; then actions in rooms are refused. */
public final class ActionChecker {
    private ActionChecker() {
    }

    public static boolean isBlocked(boolean toast) {
        UserInfo user = AppGlobals.userInfoProperty.get();
        // A missing user counts as not blocked, so no toast is shown then.
        boolean blocked = user != null && user.isSilent();
        if (blocked && toast) {
            // The user's own silentContent text wins; the generic string is only the fallback.
            if (TextUtils.isEmpty(user.silentContent)) {
                ToastUtils.show(R.string.you_are_silented_to_use_this);
            } else {
                ToastUtils.show(user.silentContent);
            }
        }
        return blocked;
    }
}
