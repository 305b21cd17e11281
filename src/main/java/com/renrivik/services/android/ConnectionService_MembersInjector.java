/*
 * Holds twelve providers, one for each injected field of ConnectionService. Dagger obtains an
 * injector through create, and injectMembers then assigns every field from its provider in
 * declaration order. The assignments reach the fields directly, so those fields cannot be private
 * to ConnectionService. The injector keeps no state beyond the providers.
 */
package com.renrivik.services.android;

import android.app.NotificationManager;

import com.renrivik.DeviceRegistrar;
import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.api.HttpApi;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Copies values from the providers into ConnectionService's injected fields. Each field gets its own
 * get() call, so the provider decides whether instances are shared.
 */
public final class ConnectionService_MembersInjector implements MembersInjector<ConnectionService> {
  /**
   * Twelve providers, each of a different type, and each stored once and reused on every
   * injection.
   */
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<HttpApi> httpApiProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<FeatureManager> featuresProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<Hipstor> cacheProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;
  private final Provider<DeviceRegistrar> deviceRegistrarProvider;
  private final Provider<NotificationManager> notificationManagerProvider;

  /**
   * Every parameter has a distinct type, so passing providers in the wrong order fails to compile
   * instead of filling the wrong field.
   */
  public ConnectionService_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<FeatureManager> featuresProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<Hipstor> cacheProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    this.appProvider = appProvider;
    this.appStateProvider = appStateProvider;
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
    this.httpApiProvider = httpApiProvider;
    this.authManagerProvider = authManagerProvider;
    this.featuresProvider = featuresProvider;
    this.threadHelperProvider = threadHelperProvider;
    this.cacheProvider = cacheProvider;
    this.analyticsProvider = analyticsProvider;
    this.deviceRegistrarProvider = deviceRegistrarProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  public static MembersInjector<ConnectionService> create(
      Provider<RenriVikApplication> appProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<FeatureManager> featuresProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<Hipstor> cacheProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    // Returns a new injector on each call; the argument order matches the constructor.
    return new ConnectionService_MembersInjector(
        appProvider, appStateProvider, prefsProvider, apiProvider, httpApiProvider, authManagerProvider, featuresProvider, threadHelperProvider, cacheProvider, analyticsProvider, deviceRegistrarProvider, notificationManagerProvider);
  }

  @Override
  public void injectMembers(ConnectionService instance) {
    // Fails before any of the twelve providers is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The assignments run in sequence, so an exception from one provider leaves the fields before
    // it set and the fields after it unchanged.
    instance.app = appProvider.get();
    instance.appState = appStateProvider.get();
    instance.prefs = prefsProvider.get();
    // The field named api receives the XMPP service, not the HTTP API, which goes to httpApi on
    // the next line.
    instance.api = apiProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.features = featuresProvider.get();
    instance.threadHelper = threadHelperProvider.get();
    // The field named cache receives the Hipstor instance.
    instance.cache = cacheProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.deviceRegistrar = deviceRegistrarProvider.get();
    // ConnectionService receives its own NotificationManager through this provider, separate from
    // any other injection.
    instance.notificationManager = notificationManagerProvider.get();
  }
}
