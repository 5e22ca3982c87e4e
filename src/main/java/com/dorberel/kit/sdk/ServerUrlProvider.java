/*
 * Supplies an OkHttpClient to Dagger via SdkModule.provideServerUrl, which constructs a default
 * client on each call; get() adds no caching.
 */
package com.dorberel.kit.sdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ServerUrlProvider implements Factory<OkHttpClient> {
  private final SdkModule module;

  @Override
  public OkHttpClient get() {
    return createServerUrl();
  }

  public ServerUrlProvider(SdkModule module) {
    this.module = module;
  }

  public OkHttpClient createServerUrl() {
    // Returns the module's client, throwing NullPointerException with this message if it is null.
    return Preconditions.checkNotNull(module.provideServerUrl(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(SdkModule module) {
    return new ServerUrlProvider(module);
  }
}
