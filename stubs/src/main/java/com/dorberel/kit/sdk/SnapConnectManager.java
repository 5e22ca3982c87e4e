// Stand-in for Snap Kit (package renamed com.dorberel.kit.sdk; not served): the OAuth token of the Snapchat login. Getting a token needs the Snapchat app or Snap's
// sign-in service, which is outside: a grant ends as a failed login; revoking drops the stored token.
package com.dorberel.kit.sdk;

import android.content.Context;

import com.dorberel.kit.sdk.core.controller.LoginStateControllerImpl;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.business.BusinessMetricsLogger;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;
import com.dorberel.kit.sdk.core.networking.AuthTokenManager;
import com.dorberel.kit.sdk.core.security.SecureSharedPreferences;
import com.google.gson.Gson;

import java.util.List;

import dagger.Lazy;
import okhttp3.OkHttpClient;

public class SnapConnectManager implements AuthTokenManager {
    private static final String TOKEN_KEY = "auth_token";
    private final SecureSharedPreferences preferences;
    private final LoginStateControllerImpl loginStateController;

    public SnapConnectManager(String clientId, String redirectUrl, List<String> scopes, Context context,
                              SecureSharedPreferences preferences, LoginStateControllerImpl loginStateController,
                              OkHttpClient client, Gson gson, Lazy<MetricQueue<ServerEvent>> serverEventQueue,
                              BusinessMetricsLogger businessMetricsLogger, Lazy<MetricQueue<OpMetric>> opMetricQueue) {
        this.preferences = preferences;
        this.loginStateController = loginStateController;
    }

    @Override
    public void revokeToken() {
        if (preferences.get(TOKEN_KEY) != null) {
            preferences.remove(TOKEN_KEY);
            loginStateController.onLogout();
        }
    }

    @Override
    public void startTokenGrant() {
        loginStateController.onLoginFailed();
    }
}
