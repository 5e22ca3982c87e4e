// Stand-in for Snap Kit (core and login, package renamed com.dorberel.kit.sdk; not served): who is told when the Snapchat login state changes.
package com.dorberel.kit.sdk.core.controller;

public interface LoginStateController {
    void addOnLoginStateChangedListener(OnLoginStateChangedListener listener);

    void removeOnLoginStateChangedListener(OnLoginStateChangedListener listener);

    interface OnLoginStateChangedListener {
        void onLoginSucceeded();

        void onLoginFailed();

        void onLogout();
    }
}
