// Stand-in for Snap Kit's login entry (package renamed com.dorberel.kit.sdk; not served). It sits here, not in stubs/,
// because it builds the kit's object graph from this folder's package-private SdkModule and its providers.
package com.dorberel.kit.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorberel.kit.sdk.core.controller.LoginStateController;
import com.dorberel.kit.sdk.core.controller.LoginStateControllerImpl;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.business.BusinessMetricsLogger;
import com.dorberel.kit.sdk.core.networking.AuthTokenManager;
import com.dorberel.kit.sdk.core.security.SecureSharedPreferences;
import com.dorberel.kit.sdk.login.networking.FetchUserDataCallback;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

/**
 * The kit's objects, made once from SdkModule through its providers: the login state controller
 * and the token manager. Snap's user-data service is outside, so a query answers as refused.
 */
public final class SnapLogin {
    private static final String CLIENT_ID = "YOUR_SNAP_CLIENT_ID";
    private static final String REDIRECT_URL = "keke://snap-kit/oauth2";
    private static final int UNAUTHORIZED = 401;

    private static LoginStateController loginStateController;
    private static AuthTokenManager authTokenManager;

    private SnapLogin() {
    }

    private static synchronized void build(Context context) {
        if (authTokenManager != null) {
            return;
        }
        SdkModule module = new SdkModule(context.getApplicationContext(), CLIENT_ID, REDIRECT_URL,
                Arrays.asList("user.display_name", "user.external_id", "user.bitmoji.avatar"));
        Provider<Gson> gson = DoubleCheck.provider(GsonProvider.create(module));
        Provider<SharedPreferences> preferences = DoubleCheck.provider(SharedPreferencesProvider.create(module));
        Provider<SecureSharedPreferences> secure = DoubleCheck.provider(SecureSharedPreferencesProvider.create(module, gson, preferences));
        Provider<LoginStateControllerImpl> controller = DoubleCheck.provider(() -> new LoginStateControllerImpl(MainHandlerProvider.create(module).get()));
        Provider<SnapConnectManager> manager = DoubleCheck.provider(SnapConnectManagerProvider.create(module, secure, controller,
                DoubleCheck.provider(ServerUrlProvider.create(module)), gson, MetricQueue::new, BusinessMetricsLogger::new, MetricQueue::new));
        loginStateController = module.provideLoginStateController(controller.get());
        authTokenManager = module.provideAuthTokenManager(manager.get());
    }

    public static LoginStateController getLoginStateController(Context context) {
        build(context);
        return loginStateController;
    }

    public static AuthTokenManager getAuthTokenManager(Context context) {
        build(context);
        return authTokenManager;
    }

    public static void fetchUserData(Context context, String query, Map<String, Object> variables, FetchUserDataCallback callback) {
        callback.onFailure(false, UNAUTHORIZED);
    }
}
