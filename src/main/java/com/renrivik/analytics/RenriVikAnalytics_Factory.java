/*
 * Injection factory that keeps two providers and combines their current values into a
 * RenriVikAnalytics.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.renrivik.RenriVikApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new RenriVikAnalytics from whatever the two providers return at that moment.
 * This factory caches nothing.
 */
public final class RenriVikAnalytics_Factory implements Factory<RenriVikAnalytics> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>> analyticsProvider;

  public RenriVikAnalytics_Factory(Provider<RenriVikApplication> appProvider, Provider<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>> analyticsProvider) {
    this.appProvider = appProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public RenriVikAnalytics get() {
    // The application provider is called before the analytics provider on each call.
    return new RenriVikAnalytics(appProvider.get(), analyticsProvider.get());
  }

  public static Factory<RenriVikAnalytics> create(Provider<RenriVikApplication> appProvider, Provider<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>> analyticsProvider) {
    // Only stores the providers; neither is called until get() runs.
    return new RenriVikAnalytics_Factory(appProvider, analyticsProvider);
  }
}
