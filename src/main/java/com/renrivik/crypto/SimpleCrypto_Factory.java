/*
 * Dagger factory that builds a new SimpleCrypto on every get() call, passing it the Context the
 * provider supplies at that moment; create only wraps a provider in such a factory.
 */
package com.renrivik.crypto;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SimpleCrypto_Factory implements Factory<SimpleCrypto> {
  private final Provider<Context> contextProvider;

  public SimpleCrypto_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SimpleCrypto get() {  
    return new SimpleCrypto(contextProvider.get());
  }

  public static Factory<SimpleCrypto> create(Provider<Context> contextProvider) {
    return new SimpleCrypto_Factory(contextProvider);
  }
}
