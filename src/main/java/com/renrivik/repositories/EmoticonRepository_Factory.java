/*
 * Dagger factory that builds a new EmoticonRepository on each get() call, passing the application
 * and the Hipstor store in the constructor's order.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonRepository_Factory implements Factory<EmoticonRepository> {
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<Hipstor> cacheProvider;

  public EmoticonRepository_Factory(
      Provider<RenriVikApplication> applicationProvider,
      Provider<Hipstor> cacheProvider) {  
    this.applicationProvider = applicationProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public EmoticonRepository get() {  
    // The application goes first and the store second, matching the constructor even though
    // Hipstor comes first in the other factory.
    return new EmoticonRepository(applicationProvider.get(), cacheProvider.get());
  }

  public static Factory<EmoticonRepository> create(
      Provider<RenriVikApplication> applicationProvider,
      Provider<Hipstor> cacheProvider) {  
    return new EmoticonRepository_Factory(applicationProvider, cacheProvider);
  }
}
