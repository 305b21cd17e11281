/*
 * Keeps no RenriVikPrefs of its own, so each get call fetches a new Context from the provider and
 * returns whatever the module builds from it. The same Context provider type also feeds the
 * sensor, telephony, SQLite helper, image cache and bitmap downloader factories here.
 */
package com.renrivik;

import android.content.Context;

import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds RenriVikPrefs from a Context by delegating to AppModule.
 */
public final class AppModule_ProvidePrefsFactory implements Factory<RenriVikPrefs> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidePrefsFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RenriVikPrefs get() {
    // A null RenriVikPrefs from the module throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providePrefs(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RenriVikPrefs> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvidePrefsFactory(module, contextProvider);
  }
}
