/*
 * Supplies RenriVikAnalyticsEventFactory instances to Dagger through the enum constant that
 * create() returns.
 */
package com.renrivik.analytics;

import dagger.internal.Factory;

/**
 * Stateless singleton; every get() builds a new RenriVikAnalyticsEventFactory.
 */
public enum RenriVikAnalyticsEventFactory_Factory implements Factory<RenriVikAnalyticsEventFactory> {
  INSTANCE;

  @Override
  public RenriVikAnalyticsEventFactory get() {
    return new RenriVikAnalyticsEventFactory();
  }

  public static Factory<RenriVikAnalyticsEventFactory> create() {
    return INSTANCE;
  }
}
