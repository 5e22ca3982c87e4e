/*
 * Assembles a SnapConnectManager for Dagger from the SdkModule plus seven providers.
 * createSnapConnectManager resolves the secure preferences, login controller, OkHttpClient, Gson
 * and business metrics logger eagerly, wraps the two metric queue providers in DoubleCheck.lazy,
 * and passes everything to SdkModule.provideSnapConnectManager. Each get() builds a new manager
 * through the module; get() itself keeps no instance.
 */
package com.dorberel.kit.sdk;

import com.google.gson.Gson;
import com.dorberel.kit.sdk.core.controller.LoginStateControllerImpl;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.business.BusinessMetricsLogger;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;
import com.dorberel.kit.sdk.core.security.SecureSharedPreferences;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class SnapConnectManagerProvider implements Factory<SnapConnectManager> {
  private final SdkModule module;

  private final Provider<SecureSharedPreferences> secureSharedPreferencesProvider;

  private final Provider<LoginStateControllerImpl> loginStateControllerProvider;

  private final Provider<OkHttpClient> serverUrlProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Held as a plain Provider but handed to the module only as a Lazy, so the queue is not created
   * while the manager is built.
   */
  private final Provider<MetricQueue<ServerEvent>> serverEventQueueProvider;

  private final Provider<BusinessMetricsLogger> businessMetricsProvider;

  /**
   * Gets the same lazy treatment as the server event queue.
   */
  private final Provider<MetricQueue<OpMetric>> opMetricQueueProvider;

  @Override
  public SnapConnectManager get() {
    return createSnapConnectManager();
  }

  public SnapConnectManagerProvider(SdkModule module, Provider<SecureSharedPreferences> secureSharedPreferencesProvider, Provider<LoginStateControllerImpl> loginStateControllerProvider, Provider<OkHttpClient> serverUrlProvider, Provider<Gson> gsonProvider, Provider<MetricQueue<ServerEvent>> serverEventQueueProvider, Provider<BusinessMetricsLogger> businessMetricsProvider, Provider<MetricQueue<OpMetric>> opMetricQueueProvider) {
    this.module = module;
    this.secureSharedPreferencesProvider = secureSharedPreferencesProvider;
    this.loginStateControllerProvider = loginStateControllerProvider;
    this.serverUrlProvider = serverUrlProvider;
    this.gsonProvider = gsonProvider;
    this.serverEventQueueProvider = serverEventQueueProvider;
    this.businessMetricsProvider = businessMetricsProvider;
    this.opMetricQueueProvider = opMetricQueueProvider;
  }

  public SnapConnectManager createSnapConnectManager() {
    // Arguments resolve left to right, so secure preferences, with their key store setup, are
    // built first; each DoubleCheck.lazy wrapper calls its provider at most once, on its first
    // get(), then reuses that value. A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideSnapConnectManager(secureSharedPreferencesProvider.get(), loginStateControllerProvider.get(), serverUrlProvider.get(), gsonProvider.get(),
        DoubleCheck.lazy(serverEventQueueProvider), businessMetricsProvider.get(), DoubleCheck.lazy(opMetricQueueProvider)), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor, taking the same eight arguments in the same order.
   */
  public static Factory<SnapConnectManager> create(SdkModule module, Provider<SecureSharedPreferences> secureSharedPreferencesProvider, Provider<LoginStateControllerImpl> loginStateControllerProvider, Provider<OkHttpClient> serverUrlProvider, Provider<Gson> gsonProvider, Provider<MetricQueue<ServerEvent>> serverEventQueueProvider, Provider<BusinessMetricsLogger> businessMetricsProvider, Provider<MetricQueue<OpMetric>> opMetricQueueProvider) {
    return new SnapConnectManagerProvider(module, secureSharedPreferencesProvider, loginStateControllerProvider, serverUrlProvider, gsonProvider, serverEventQueueProvider, businessMetricsProvider, opMetricQueueProvider);
  }
}
