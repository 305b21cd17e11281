/*
 * Dagger factory that builds a SessionRepository from three injected providers. Each call to get
 * asks every provider for a value at that moment and constructs a new repository, so any sharing
 * of instances depends on the providers supplied. create is a static shortcut to the same
 * constructor.
 */
package com.renrivik.repositories;

import com.renrivik.hipstor.Hipstor;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionRepository_Factory implements Factory<SessionRepository> {
  private final Provider<Hipstor> cacheProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<SessionDataMapper> sessionDataMapperProvider;

  public SessionRepository_Factory(
      Provider<Hipstor> cacheProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionDataMapper> sessionDataMapperProvider) {
    this.cacheProvider = cacheProvider;
    this.prefsProvider = prefsProvider;
    this.sessionDataMapperProvider = sessionDataMapperProvider;
  }

  @Override
  public SessionRepository get() {
    return new SessionRepository(
        cacheProvider.get(), prefsProvider.get(), sessionDataMapperProvider.get());
  }

  public static Factory<SessionRepository> create(
      Provider<Hipstor> cacheProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionDataMapper> sessionDataMapperProvider) {
    return new SessionRepository_Factory(cacheProvider, prefsProvider, sessionDataMapperProvider);
  }
}
