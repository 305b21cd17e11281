/*
 * Dagger factory for UserRepository that takes a Context and a Hipstor from its providers on each
 * get and calls the two-argument constructor. As a result the schedulers default to the Android
 * main thread and Schedulers.io(). Each get builds a new repository, which also replaces the
 * shared fake users.
 */
package com.renrivik.repositories;

import android.content.Context;

import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Hipstor> cacheProvider;

  public UserRepository_Factory(Provider<Context> contextProvider, Provider<Hipstor> cacheProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public UserRepository get() {
    return new UserRepository(contextProvider.get(), cacheProvider.get());
  }

  public static Factory<UserRepository> create(
      Provider<Context> contextProvider, Provider<Hipstor> cacheProvider) {
    return new UserRepository_Factory(contextProvider, cacheProvider);
  }
}
