/*
 * Dagger factory that builds a new AutoJoinRepository on each get() call, from the store and
 * application providers. Each new instance registers itself on the event bus.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutoJoinRepository_Factory implements Factory<AutoJoinRepository> {
  private final Provider<Hipstor> cacheProvider;

  private final Provider<RenriVikApplication> appProvider;

  public AutoJoinRepository_Factory(
      Provider<Hipstor> cacheProvider,
      Provider<RenriVikApplication> appProvider) {  
    this.cacheProvider = cacheProvider;
    this.appProvider = appProvider;
  }

  @Override
  public AutoJoinRepository get() {  
    // The providers are held as store and then app, which matches the constructor's argument
    // order.
    return new AutoJoinRepository(cacheProvider.get(), appProvider.get());
  }

  public static Factory<AutoJoinRepository> create(
      Provider<Hipstor> cacheProvider,
      Provider<RenriVikApplication> appProvider) {  
    return new AutoJoinRepository_Factory(cacheProvider, appProvider);
  }
}
