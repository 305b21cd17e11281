/*
 * Dagger members injector for HomeActivity: it stores one Provider per injected field and, in
 * injectMembers, takes a value from each provider and writes it into the instance. It also fills
 * notificationManager, perfAnalyticsManager, analytics and the superclass app field, none of which
 * HomeActivity declares itself. The static create method builds an instance from the same nine
 * providers, and the static inject helpers set a single HomeActivity field each from a given
 * provider.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.gcm.GCMManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<GCMManager> gcmManagerProvider;

  private final Provider<RepositoryManager> repoManagerProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  /**
   * Only stores the providers; no provider is called until injectMembers runs.
   */
  public HomeActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<GCMManager> gcmManagerProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.gcmManagerProvider = gcmManagerProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.appStateProvider = appStateProvider;
    this.authManagerProvider = authManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<GCMManager> gcmManagerProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    return new HomeActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        gcmManagerProvider,
        repoManagerProvider,
        appStateProvider,
        authManagerProvider,
        prefsProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // A null instance fails immediately with an explicit message instead of on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.notificationManager = notificationManagerProvider.get();
    ((BaseSignedInActivity) instance).app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.gcmManager = gcmManagerProvider.get();
    instance.app = appProvider.get();
    instance.repoManager = repoManagerProvider.get();
    instance.appState = appStateProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Each static helper sets one field from its provider, for callers that inject fields
   * individually rather than through injectMembers.
   */
  public static void injectApp(HomeActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectGcmManager(
      HomeActivity instance, Provider<GCMManager> gcmManagerProvider) {
    instance.gcmManager = gcmManagerProvider.get();
  }

  public static void injectAppState(
      HomeActivity instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectAuthManager(
      HomeActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectPrefs(HomeActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
