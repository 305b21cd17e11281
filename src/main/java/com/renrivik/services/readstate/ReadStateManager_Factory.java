/*
 * Supplies ReadStateManager instances to Dagger from three stored providers. Each get() call
 * resolves all three providers and passes their values, in constructor order, to a new
 * ReadStateManager; create is a static shortcut to the constructor.
 */
package com.renrivik.services.readstate;

import com.renrivik.services.UnreadTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReadStateManager_Factory implements Factory<ReadStateManager> {
  /**
   * Providers are kept unresolved, so dependencies are only fetched when get() runs.
   */
  private final Provider<UnreadTracker> unreadTrackerProvider;
  private final Provider<FetchManager> fetchManagerProvider;
  private final Provider<UpdateManager> updateManagerProvider;

  public ReadStateManager_Factory(
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<FetchManager> fetchManagerProvider,
      Provider<UpdateManager> updateManagerProvider) {  
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.fetchManagerProvider = fetchManagerProvider;
    this.updateManagerProvider = updateManagerProvider;
  }

  @Override
  public ReadStateManager get() {  
    // Every call builds a separate ReadStateManager, and whether the dependencies are shared
    // depends on each provider's own scoping.
    return new ReadStateManager(
        this.unreadTrackerProvider.get(), this.fetchManagerProvider.get(), this.updateManagerProvider.get());
  }

  public static Factory<ReadStateManager> create(
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<FetchManager> fetchManagerProvider,
      Provider<UpdateManager> updateManagerProvider) {  
    return new ReadStateManager_Factory(unreadTrackerProvider, fetchManagerProvider, updateManagerProvider);
  }
}
