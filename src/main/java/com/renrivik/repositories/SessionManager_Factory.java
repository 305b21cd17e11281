/*
 * Builds a SessionManager from four injected providers: the session repository, crypto helper,
 * session data mapper and preferences. create only wraps the providers, and nothing is resolved
 * until get is called.
 */
package com.renrivik.repositories;

import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionManager_Factory implements Factory<SessionManager> {
  private final Provider<SessionRepository> sessionRepoProvider;
  private final Provider<SimpleCrypto> cryptoProvider;
  private final Provider<SessionDataMapper> sessionDataMapperProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  
  public SessionManager_Factory(Provider<SessionRepository> sessionRepoProvider, Provider<SimpleCrypto> cryptoProvider, Provider<SessionDataMapper> sessionDataMapperProvider, Provider<RenriVikPrefs> prefsProvider) {  
    this.sessionRepoProvider = sessionRepoProvider;
    this.cryptoProvider = cryptoProvider;
    this.sessionDataMapperProvider = sessionDataMapperProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SessionManager get() {    
    // Every call asks each of the four providers for its value again and returns a new
    // SessionManager, so two calls never share a manager or its cached session through this class.
    return new SessionManager(sessionRepoProvider.get(), cryptoProvider.get(), sessionDataMapperProvider.get(), prefsProvider.get());  
  }

  public static Factory<SessionManager> create(Provider<SessionRepository> sessionRepoProvider, Provider<SimpleCrypto> cryptoProvider, Provider<SessionDataMapper> sessionDataMapperProvider, Provider<RenriVikPrefs> prefsProvider) {  
    return new SessionManager_Factory(sessionRepoProvider, cryptoProvider, sessionDataMapperProvider, prefsProvider);  
  }
}
