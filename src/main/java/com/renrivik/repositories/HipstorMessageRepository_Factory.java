/*
 * Dagger factory that builds a new HipstorMessageRepository from the Hipstor store each time get()
 * is called.
 */
package com.renrivik.repositories;

import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HipstorMessageRepository_Factory implements Factory<HipstorMessageRepository> {
  private final Provider<Hipstor> hipstorProvider;

  public HipstorMessageRepository_Factory(Provider<Hipstor> hipstorProvider) {  
    this.hipstorProvider = hipstorProvider;
  }

  @Override
  public HipstorMessageRepository get() {  
    return new HipstorMessageRepository(hipstorProvider.get());
  }

  public static Factory<HipstorMessageRepository> create(Provider<Hipstor> hipstorProvider) {  
    return new HipstorMessageRepository_Factory(hipstorProvider);
  }
}
