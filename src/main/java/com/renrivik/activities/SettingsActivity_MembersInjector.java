/*
 * Fills SettingsActivity's injected fields: four declared on BaseSignedInActivity (notification
 * manager, app, performance monitor, analytics) and three on SettingsActivity itself (app, prefs,
 * api). injectMembers sets all of them from providers kept since construction and throws
 * NullPointerException for a null target. The static methods set only the three fields
 * SettingsActivity declares. Each get call yields the value for one field; sharing across fields
 * or calls is up to the provider.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<RenriVikXmppService> apiProvider;

  public SettingsActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService> apiProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService> apiProvider) {
    return new SettingsActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        prefsProvider,
        apiProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.notificationManager = notificationManagerProvider.get();
    ((BaseSignedInActivity) instance).app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.app = appProvider.get();
    instance.prefs = prefsProvider.get();
    instance.api = apiProvider.get();
  }

  /**
   * Static injectors exist only for fields declared on SettingsActivity; here the base class
   * fields are set only through injectMembers.
   */
  public static void injectApp(
      SettingsActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPrefs(
      SettingsActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApi(
      SettingsActivity instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }
}
