/*
 * Lets Dagger obtain the application object from an AppModule instance. It calls provideApp afresh
 * on each get, and this factory caches nothing.
 */
package com.renrivik;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the application AppModule was built with.
 */
public final class AppModule_ProvideAppFactory implements Factory<RenriVikApplication> {
  private final AppModule module;

  public AppModule_ProvideAppFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RenriVikApplication get() {
    // A null from provideApp raises NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        module.provideApp(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RenriVikApplication> create(AppModule module) {
    return new AppModule_ProvideAppFactory(module);
  }
}
