/*
 * Hands SdkModule's client id string to Dagger: get() calls createClientId, which rereads the
 * module's stored value on every call.
 */
package com.dorberel.kit.sdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientIdProvider implements Factory<String> {
  private final SdkModule module;

  @Override
  public String get() {
    return createClientId();
  }

  public ClientIdProvider(SdkModule module) {
    this.module = module;
  }

  public String createClientId() {
    // A null client id is not returned; it throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.getClientId(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(SdkModule module) {
    return new ClientIdProvider(module);
  }
}
