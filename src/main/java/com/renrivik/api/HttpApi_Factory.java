/*
 * Dagger factory for HttpApi that keeps one Provider per constructor argument. On every get() it
 * asks each provider again and builds a new HttpApi, so each call also creates a new
 * AuthenticationManager and clients.
 */
package com.renrivik.api;

import com.renrivik.RenriVikApplication;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HttpApi_Factory implements Factory<HttpApi> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<SimpleCrypto> cryptoProvider;
  private final Provider<Scopes> scopesProvider;

  public HttpApi_Factory(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<SimpleCrypto> cryptoProvider,
      Provider<Scopes> scopesProvider) {
    this.prefsProvider = prefsProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.appProvider = appProvider;
    this.cryptoProvider = cryptoProvider;
    this.scopesProvider = scopesProvider;
  }

  @Override
  public HttpApi get() {
    return new HttpApi(
        prefsProvider.get(),
        sessionManagerProvider.get(),
        appProvider.get(),
        cryptoProvider.get(),
        scopesProvider.get());
  }

  /**
   * Static equivalent of the constructor that returns the factory typed as Factory<HttpApi>.
   */
  public static Factory<HttpApi> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<SimpleCrypto> cryptoProvider,
      Provider<Scopes> scopesProvider) {
    return new HttpApi_Factory(
        prefsProvider, sessionManagerProvider, appProvider, cryptoProvider, scopesProvider);
  }
}
