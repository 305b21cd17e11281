/*
 * Supplies the Scopes value returned by AppModule.provideScopes, which takes no arguments.
 */
package com.renrivik;

import com.renrivik.http.model.auth.Scopes;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideScopesFactory implements Factory<Scopes> {
  private final AppModule module;

  public AppModule_ProvideScopesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Scopes get() {
    // Evaluated again on each get; a null Scopes throws a NullPointerException with the message
    // below.
    return Preconditions.checkNotNull(
        module.provideScopes(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scopes> create(AppModule module) {
    return new AppModule_ProvideScopesFactory(module);
  }
}
