/*
 * Holds four providers, and on each get() pulls one value from each and passes them, in this
 * order, to FetchManager's constructor. Nothing is cached between calls, so whether two
 * FetchManagers share a dependency is up to the providers. create() is a static way to build the
 * factory from the same four providers.
 */
package com.renrivik.services.readstate;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.repositories.AutoJoinRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory; every get() builds a new FetchManager from the providers' current values.
 */
public final class FetchManager_Factory implements Factory<FetchManager> {
  /**
   * The providers are kept unresolved, so no dependency is fetched until get() runs, and each
   * get() fetches again.
   */
  private final Provider<HttpApi> apiProvider;
  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;
  private final Provider<MessageHistoryUtility> messageHistoryUtilityProvider;
  private final Provider<RenriVikApplication> appProvider;

  public FetchManager_Factory(
      Provider<HttpApi> apiProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<MessageHistoryUtility> messageHistoryUtilityProvider,
      Provider<RenriVikApplication> appProvider) {
    this.apiProvider = apiProvider;
    this.autoJoinRepositoryProvider = autoJoinRepositoryProvider;
    this.messageHistoryUtilityProvider = messageHistoryUtilityProvider;
    this.appProvider = appProvider;
  }

  @Override
  public FetchManager get() {
    // Every call builds a new FetchManager. The arguments follow the constructor's order: api,
    // auto-join repository, history utility, application.
    return new FetchManager(
        apiProvider.get(), autoJoinRepositoryProvider.get(), messageHistoryUtilityProvider.get(), appProvider.get());
  }

  /**
   * Static counterpart of the constructor that returns the instance typed as the Factory
   * interface.
   */
  public static Factory<FetchManager> create(
      Provider<HttpApi> apiProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<MessageHistoryUtility> messageHistoryUtilityProvider,
      Provider<RenriVikApplication> appProvider) {
    return new FetchManager_Factory(apiProvider, autoJoinRepositoryProvider, messageHistoryUtilityProvider, appProvider);
  }
}
