package com.dorberel.kit.sdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.O000o;

/**
 * Each get() calls the module again, creating a new instance. A null result throws
 * NullPointerException.
 */
public final class ServerUrlProvider implements Factory<O000o> {
  private final SdkModule module;

  @Override
  public O000o get() {
    return createServerUrl();
  }

  public ServerUrlProvider(SdkModule module) {
    this.module = module;
  }

  public O000o createServerUrl() {
    return Preconditions.checkNotNull(module.provideServerUrl(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<O000o> create(SdkModule module) {
    return new ServerUrlProvider(module);
  }
}
