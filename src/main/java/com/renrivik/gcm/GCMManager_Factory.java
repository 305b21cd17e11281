/*
 * Dagger factory for GCMManager that keeps the application provider and builds a new GCMManager
 * from a fresh provider lookup on each get(). create wraps a given provider.
 */
package com.renrivik.gcm;

import com.renrivik.RenriVikApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GCMManager_Factory implements Factory<GCMManager> {
  private final Provider<RenriVikApplication> applicationProvider;

  public GCMManager_Factory(Provider<RenriVikApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GCMManager get() {
    return new GCMManager(applicationProvider.get());
  }

  public static Factory<GCMManager> create(Provider<RenriVikApplication> applicationProvider) {
    return new GCMManager_Factory(applicationProvider);
  }
}
