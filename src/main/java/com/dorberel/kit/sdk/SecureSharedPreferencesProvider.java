/*
 * Builds SecureSharedPreferences for Dagger: createSecureSharedPreferences first resolves Gson and
 * the plain SharedPreferences from their providers, then hands both to
 * SdkModule.provideSecureSharedPreferences, which sets up the encryption key and picks the
 * algorithm. Nothing is cached here, so each get() reruns that key store setup.
 */
package com.dorberel.kit.sdk;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorberel.kit.sdk.core.security.SecureSharedPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecureSharedPreferencesProvider implements Factory<SecureSharedPreferences> {
  private final SdkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  @Override
  public SecureSharedPreferences get() {
    return createSecureSharedPreferences();
  }

  public SecureSharedPreferencesProvider(SdkModule module, Provider<Gson> gsonProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public SecureSharedPreferences createSecureSharedPreferences() {
    // Both providers are resolved before the module call, so their own failures surface here
    // before any key work; a null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideSecureSharedPreferences(gsonProvider.get(), sharedPreferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SecureSharedPreferences> create(SdkModule module,
      Provider<Gson> gsonProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SecureSharedPreferencesProvider(module, gsonProvider, sharedPreferencesProvider);
  }
}
