// Stand-in for Snap Kit (core and login, package renamed com.dorberel.kit.sdk; not served): keeps the listeners and tells them of each login state change on the main thread.
package com.dorberel.kit.sdk.core.controller;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginStateControllerImpl implements LoginStateController {
    private final List<OnLoginStateChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler;

    public LoginStateControllerImpl(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void addOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
        listeners.remove(listener);
    }

    public void onLoginSucceeded() {
        mainHandler.post(() -> {
            for (OnLoginStateChangedListener l : listeners) l.onLoginSucceeded();
        });
    }

    public void onLoginFailed() {
        mainHandler.post(() -> {
            for (OnLoginStateChangedListener l : listeners) l.onLoginFailed();
        });
    }

    public void onLogout() {
        mainHandler.post(() -> {
            for (OnLoginStateChangedListener l : listeners) l.onLogout();
        });
    }
}
