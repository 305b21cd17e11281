/*
 * Fills the five @Inject fields that a ChatActivity carries: the four package-private ones
 * inherited from BaseSignedInActivity and its own appState, each from a Dagger provider. The
 * inherited fields are assigned directly rather than through BaseSignedInActivity_MembersInjector,
 * so a field added to the base class is not written by this injector unless a provider and an
 * assignment are added here. ChatActivity.onCreate runs its injection only after super.onCreate
 * returns, so appState is null until then.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the four fields declared on BaseSignedInActivity and the one declared on ChatActivity.
 */
public final class ChatActivity_MembersInjector implements MembersInjector<ChatActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<AppStateManager> appStateProvider;

  public ChatActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<AppStateManager> appStateProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.appStateProvider = appStateProvider;
  }

  public static MembersInjector<ChatActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<AppStateManager> appStateProvider) {
    return new ChatActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        appStateProvider);
  }

  @Override
  public void injectMembers(ChatActivity instance) {
    // Checking first means no provider is called for a null target; an assignment to a field of
    // null evaluates its right side before it throws.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    // appState is read by ChatActivity's back-stack listener, onResume and showChat, all of which
    // run only after onCreate has injected it.
    instance.appState = appStateProvider.get();
  }

  /**
   * Sets only appState, leaving the inherited fields as they are.
   */
  public static void injectAppState(
      ChatActivity instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }
}
