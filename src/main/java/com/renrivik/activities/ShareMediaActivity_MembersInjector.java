/*
 * Fills ShareMediaActivity's five injected fields: four declared on BaseSignedInActivity, plus
 * prefs declared on ShareMediaActivity. injectMembers sets them all from providers kept since
 * construction and throws NullPointerException for a null target; the static injectPrefs sets only
 * prefs. app is assigned once here because this activity declares no field of its own that hides
 * the base one.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareMediaActivity_MembersInjector implements MembersInjector<ShareMediaActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  public ShareMediaActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<ShareMediaActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    // Static factory with the same effect as the constructor.
    return new ShareMediaActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        prefsProvider);
  }

  @Override
  public void injectMembers(ShareMediaActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    // onCreate reads the auto-login preference right after its inject call, so this field has to
    // be filled by then.
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(
      ShareMediaActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
