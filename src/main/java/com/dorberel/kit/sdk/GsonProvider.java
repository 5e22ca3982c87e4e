/*
 * Supplies Gson to Dagger by calling SdkModule.provideGson, which builds a new Gson each time;
 * get() itself caches nothing.
 */
package com.dorberel.kit.sdk;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonProvider implements Factory<Gson> {
  private final SdkModule module;

  @Override
  public Gson get() {
    return createGson();
  }

  public GsonProvider(SdkModule module) {
    this.module = module;
  }

  public Gson createGson() {
    // A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(SdkModule module) {
    return new GsonProvider(module);
  }
}
