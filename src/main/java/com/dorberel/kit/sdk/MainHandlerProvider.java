/*
 * Supplies a Handler bound to the main looper; each get() goes through
 * SdkModule.provideMainHandler and so returns a new Handler.
 */
package com.dorberel.kit.sdk;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainHandlerProvider implements Factory<Handler> {
  private final SdkModule module;

  @Override
  public Handler get() {
    return createMainHandler();
  }

  public MainHandlerProvider(SdkModule module) {
    this.module = module;
  }

  public Handler createMainHandler() {
    return Preconditions.checkNotNull(module.provideMainHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Builds a provider over the given module, the same as calling the constructor.
   */
  public static Factory<Handler> create(SdkModule module) {
    return new MainHandlerProvider(module);
  }
}
