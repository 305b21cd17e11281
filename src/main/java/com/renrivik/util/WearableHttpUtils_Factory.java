/*
 * Dagger factory for WearableHttpUtils with one provider per constructor argument. create() only
 * stores the providers. Each get() calls all three providers at that moment and returns a new
 * instance, so whether the dependencies are shared depends on the providers.
 */
package com.renrivik.util;

import com.renrivik.api.HttpApi;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WearableHttpUtils_Factory implements Factory<WearableHttpUtils> {
  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider;

  public WearableHttpUtils_Factory(
      Provider<AuthenticationManager> authManagerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider) {
    this.authManagerProvider = authManagerProvider;
    this.httpApiProvider = httpApiProvider;
    this.renriVikNotificationManagerProvider = renriVikNotificationManagerProvider;
  }

  @Override
  public WearableHttpUtils get() {
    // Arguments follow the WearableHttpUtils constructor order: authentication manager, HTTP API,
    // notification manager.
    return new WearableHttpUtils(
        authManagerProvider.get(), httpApiProvider.get(), renriVikNotificationManagerProvider.get());
  }

  public static Factory<WearableHttpUtils> create(
      Provider<AuthenticationManager> authManagerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider) {
    return new WearableHttpUtils_Factory(
        authManagerProvider, httpApiProvider, renriVikNotificationManagerProvider);
  }
}
