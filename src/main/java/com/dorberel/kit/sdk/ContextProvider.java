/*
 * Hands the Context stored in SdkModule to Dagger; get() calls createContext, which returns the
 * module's field on each call.
 */
package com.dorberel.kit.sdk;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory<Context> {
  private final SdkModule module;

  @Override
  public Context get() {
    return createContext();
  }

  public ContextProvider(SdkModule module) {
    this.module = module;
  }

  public Context createContext() {
    // If the module was built with a null Context, this throws NullPointerException instead of
    // returning null.
    return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(SdkModule module) {
    return new ContextProvider(module);
  }
}
