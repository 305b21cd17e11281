/*
 * Dagger factory that makes a new SessionDataMapper on every get(), taking a SimpleCrypto from the
 * injected provider each time.
 */
package com.renrivik.model;

import com.renrivik.crypto.SimpleCrypto;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionDataMapper_Factory implements Factory<SessionDataMapper> {
  private final Provider<SimpleCrypto> cryptoProvider;

  public SessionDataMapper_Factory(Provider<SimpleCrypto> cryptoProvider) {
    this.cryptoProvider = cryptoProvider;
  }

  @Override
  public SessionDataMapper get() {
    return new SessionDataMapper(cryptoProvider.get());
  }

  public static Factory<SessionDataMapper> create(Provider<SimpleCrypto> cryptoProvider) {
    return new SessionDataMapper_Factory(cryptoProvider);
  }
}
