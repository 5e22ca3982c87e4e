/*
 * Supplies the app-private SharedPreferences file opened by SdkModule.provideSharedPreferences,
 * the same binding provideSecureSharedPreferences receives to store the RSA public key data.
 */
package com.dorberel.kit.sdk;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharedPreferencesProvider implements Factory<SharedPreferences> {
  private final SdkModule module;

  @Override
  public SharedPreferences get() {
    return createSharedPreferences();
  }

  public SharedPreferencesProvider(SdkModule module) {
    this.module = module;
  }

  public SharedPreferences createSharedPreferences() {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(SdkModule module) {
    return new SharedPreferencesProvider(module);
  }
}
