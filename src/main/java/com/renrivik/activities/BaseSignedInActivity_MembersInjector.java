/*
 * Fills the four @Inject fields of BaseSignedInActivity from Dagger providers. The providers are
 * stored when the injector is built and are asked for values only inside injectMembers, so no
 * dependency is created until an activity is injected. The fields carry no access modifier, so
 * only code in com.renrivik.activities can assign them, which is why the injector lives in this
 * package. BaseSignedInActivity.onCreate asks the application's component to inject it right after
 * super.onCreate, so the fields are null before that call.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for BaseSignedInActivity. Subclass injectors write these four fields
 * themselves, in the same order.
 */
public final class BaseSignedInActivity_MembersInjector implements MembersInjector<BaseSignedInActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  /**
   * Only keeps the providers; none of them is called here.
   */
  public BaseSignedInActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static factory with the same effect as the constructor, taking the providers in the same
   * order.
   */
  public static MembersInjector<BaseSignedInActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider) {
    return new BaseSignedInActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider);
  }

  @Override
  public void injectMembers(BaseSignedInActivity instance) {
    // Without this check, the first assignment would still call its provider before the write to a
    // null reference threw, because Java evaluates the right-hand side first; checking here means
    // no provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls every provider once; whether the activity gets a fresh object or a
    // shared one is up to the provider.
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
  }

  /**
   * Each static method writes one field on its own, for callers that set a single field instead of
   * running injectMembers.
   */
  public static void injectNotificationManager(
      BaseSignedInActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectApp(
      BaseSignedInActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPerfAnalyticsManager(
      BaseSignedInActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  public static void injectAnalytics(
      BaseSignedInActivity instance, Provider<RenriVikAnalytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }
}
