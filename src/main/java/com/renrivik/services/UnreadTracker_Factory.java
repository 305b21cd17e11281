/*
 * Builds UnreadTracker for Dagger from two providers, with create as the static way to obtain a
 * factory.
 */
package com.renrivik.services;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory; every get() builds a new UnreadTracker from the providers' current values.
 */
public final class UnreadTracker_Factory implements Factory<UnreadTracker> {
  private final Provider<AppStateManager> appStateManagerProvider;
  private final Provider<RenriVikNotificationManager> localNotificationMangerProvider;

  public UnreadTracker_Factory(
      Provider<AppStateManager> appStateManagerProvider,
      Provider<RenriVikNotificationManager> localNotificationMangerProvider) {
    this.appStateManagerProvider = appStateManagerProvider;
    this.localNotificationMangerProvider = localNotificationMangerProvider;
  }

  @Override
  public UnreadTracker get() {
    // The arguments follow the constructor's order: the app state manager first, then the value
    // from localNotificationMangerProvider.
    return new UnreadTracker(appStateManagerProvider.get(), localNotificationMangerProvider.get());
  }

  /**
   * Returns a new factory on each call, unlike a stateless enum singleton.
   */
  public static Factory<UnreadTracker> create(
      Provider<AppStateManager> appStateManagerProvider,
      Provider<RenriVikNotificationManager> localNotificationMangerProvider) {
    return new UnreadTracker_Factory(appStateManagerProvider, localNotificationMangerProvider);
  }
}
