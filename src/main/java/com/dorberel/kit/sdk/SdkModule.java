/*
 * Builds the SDK's shared dependencies for Dagger from the context, client id, redirect URL and
 * scope list given at construction. Seven of its twelve providers carry @SnapConnectScope; the
 * client id, redirect URL, main Handler, LoginStateController and AuthTokenManager ones do not.
 * The secure preferences provider prepares an RSA-based key from the Android key store, clears
 * stored values when the key changed, and falls back to another algorithm on any error.
 * SnapConnectManager is built from the module's own fields plus injected services and is also
 * exposed as the AuthTokenManager.
 */
package com.dorberel.kit.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorberel.kit.sdk.core.controller.LoginStateController;
import com.dorberel.kit.sdk.core.controller.LoginStateControllerImpl;
import com.dorberel.kit.sdk.core.dagger.scope.SnapConnectScope;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.business.BusinessMetricsLogger;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;
import com.dorberel.kit.sdk.core.networking.AuthTokenManager;
import com.dorberel.kit.sdk.core.security.EncryptDecryptAlgorithm;
import com.dorberel.kit.sdk.core.security.EncryptionKeyHolder;
import com.dorberel.kit.sdk.core.security.EncryptionKeyHolderFactory;
import com.dorberel.kit.sdk.core.security.FallbackEncryptDecryptAlgorithm;
import com.dorberel.kit.sdk.core.security.RsaEncryptDecryptAlgorithm;
import com.dorberel.kit.sdk.core.security.RsaKeyManager;
import com.dorberel.kit.sdk.core.security.SecureSharedPreferences;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.inject.Named;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

@Module
class SdkModule {
    
    private final Context context;

    private final String clientId;
    private final String redirectUrl;

    /**
     * Kept as the reference passed in and only forwarded to SnapConnectManager.
     */
    private final List<String> scopes;

    SdkModule(final Context context,
              final String clientId,
              final String redirectUrl,
              final List<String> scopes) {
        this.context = context;
        this.clientId = clientId;
        this.redirectUrl = redirectUrl;
        this.scopes = scopes;
    }

    @Provides
    @SnapConnectScope
    Context getContext() {
        return context;
    }

    @Provides
    @Named("client_id")
    String getClientId() {
        return clientId;
    }

    @Provides
    @Named("redirect_url")
    String getRedirectUrl() {
        return redirectUrl;
    }

    @Provides
    @SnapConnectScope
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    @SnapConnectScope
    SharedPreferences provideSharedPreferences() {
        // Opened in private mode; this plain file is also where provideSecureSharedPreferences
        // keeps the "rsa_public" JSON.
        return context.getSharedPreferences("com.dorberel.connect.sdk.sharedPreferences", Context.MODE_PRIVATE);
    }

    @Provides
    @SnapConnectScope
    Cache provideHttpCache() { return new Cache(context.getCacheDir(), 1024 * 1024); }

    /**
     * Key setup below can fail in many ways, and every failure yields a
     * FallbackEncryptDecryptAlgorithm rather than an exception to the caller.
     */
    @Provides
    @SnapConnectScope
    SecureSharedPreferences provideSecureSharedPreferences(final Gson gson,
                                                           final SharedPreferences pref) {
        // Encrypted values live in their own file, separate from pref, so clearing them below
        // leaves the saved public key data intact.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dorberel.connect.sdk.secureSharedPreferences", Context.MODE_PRIVATE);
        EncryptDecryptAlgorithm algorithm;
        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null parameters initialises the AndroidKeyStore; it must happen before
            // any key lookup.
            keyStore.load(null);

            EncryptionKeyHolder encryptionKeyHolder;
            // Takes the RSA key manager path on devices before Android M (API 23) or whenever
            // public key data was saved earlier; otherwise the key comes straight from the key
            // store.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || pref.contains("rsa_public")) {
                String s = pref.getString("rsa_public", null);
                RsaKeyManager.PublicKeyData rsa_public_json = null;
                // On pre-M devices with nothing saved, s is null and Gson returns null, so the
                // manager likewise starts without saved data.
                try {
                    rsa_public_json = gson.fromJson(s, RsaKeyManager.PublicKeyData.class);
                } catch (JsonParseException jsonparseexception) {
                    // Unreadable saved key data is treated as missing
                }
                RsaKeyManager keyManager = new RsaKeyManager(keyStore, context, rsa_public_json);
                // flag is true when the manager's current public key data differs from what was
                // saved, including when nothing readable was saved, and it is passed on to
                // EncryptionKeyHolderFactory.
                boolean flag = !keyManager.getPublicKeyData().equals(rsa_public_json);
                if (flag) {
                    // Save the current public key data as JSON when it differs from the stored one
                    pref.edit().putString("rsa_public", gson.toJson(keyManager.getPublicKeyData())).apply();
                }
                encryptionKeyHolder = EncryptionKeyHolderFactory.fromPreferences(pref , keyManager, flag);
            } else {
                encryptionKeyHolder = EncryptionKeyHolderFactory.fromKeyStore(keyStore);
            }
            // Clear all previously saved values if the key has changed.
            if (encryptionKeyHolder.isKeyChanged()) {
                // apply() writes to disk asynchronously, but the in-memory preferences are already
                // empty when SecureSharedPreferences is built below.
                sharedPreferences.edit().clear().apply();
            }
            algorithm = new RsaEncryptDecryptAlgorithm(encryptionKeyHolder.getKey() , gson);
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | UnrecoverableEntryException | InvalidAlgorithmParameterException | IOException | JsonParseException | CertificateException | IllegalArgumentException | IllegalStateException keystoreexception)
        {
            algorithm = new FallbackEncryptDecryptAlgorithm();
        } catch (Exception e) {
            algorithm = new FallbackEncryptDecryptAlgorithm();
        }

        return new SecureSharedPreferences(sharedPreferences, algorithm, gson);
    }

    @Provides
    @SnapConnectScope
    OkHttpClient provideServerUrl() {
        return new OkHttpClient();
    }

    @Provides
    @SnapConnectScope
    SnapConnectManager provideSnapConnectManager(final SecureSharedPreferences secureSharedPreferences,
                                                 final LoginStateControllerImpl loginStateController,
                                                 final OkHttpClient serverURL,
                                                 final Gson gson,
                                                 final Lazy<MetricQueue<ServerEvent>> serverEventQueue,
                                                 final BusinessMetricsLogger businessMetricsLogger,
                                                 final Lazy<MetricQueue<OpMetric>> opMetricQueue) {
        // clientId, redirectUrl, scopes and context come from this module's fields, not from the
        // injected bindings.
        return new SnapConnectManager(clientId, redirectUrl, scopes, context, secureSharedPreferences, loginStateController, serverURL, gson, serverEventQueue, businessMetricsLogger, opMetricQueue);
    }

    @Provides
    Handler provideMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Provides
    LoginStateController provideLoginStateController(final LoginStateControllerImpl loginStateControllerImpl) {
        return loginStateControllerImpl;
    }

    @Provides
    AuthTokenManager provideAuthTokenManager(final SnapConnectManager snapConnectManager) {
        return snapConnectManager;
    }

}
