/*
 * Supplies an OkHttp Cache to Dagger through SdkModule.provideHttpCache, which makes a new 1 MiB
 * cache over the app cache directory on each call.
 */
package com.dorberel.kit.sdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Cache;

public final class HttpCacheProvider implements Factory<Cache> {
  private final SdkModule module;

  @Override
  public Cache get() {
    return createHttpCache();
  }

  public HttpCacheProvider(SdkModule module) {
    this.module = module;
  }

  public Cache createHttpCache() {
    // Throws NullPointerException with this message instead of returning null.
    return Preconditions.checkNotNull(module.provideHttpCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache> create(SdkModule module) {
    return new HttpCacheProvider(module);
  }
}
