/*
 * Dagger factory that asks its Context provider for a Context on every get() and returns a new
 * WearableConnectionManager; create() just wraps the provider.
 */
package com.renrivik.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WearableConnectionManager_Factory implements Factory<WearableConnectionManager> {
  private final Provider<Context> contextProvider;

  public WearableConnectionManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WearableConnectionManager get() {
    return new WearableConnectionManager(contextProvider.get());
  }

  public static Factory<WearableConnectionManager> create(Provider<Context> contextProvider) {
    return new WearableConnectionManager_Factory(contextProvider);
  }
}
