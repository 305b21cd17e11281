/*
 * Builds a SamlClient from an AuthMechanismsService through AppModule.provideSamlClient. The
 * service comes from its provider on every get call, and the module method runs each time, so this
 * class keeps no client of its own.
 */
package com.renrivik;

import com.renrivik.client.SamlClient;
import com.renrivik.http.service.AuthMechanismsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSamlClientFactory implements Factory<SamlClient> {
  private final AppModule module;

  private final Provider<AuthMechanismsService> authMechanismsServiceProvider;

  public AppModule_ProvideSamlClientFactory(
      AppModule module, Provider<AuthMechanismsService> authMechanismsServiceProvider) {
    this.module = module;
    this.authMechanismsServiceProvider = authMechanismsServiceProvider;
  }

  @Override
  public SamlClient get() {
    // A null client from the module raises a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSamlClient(authMechanismsServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, typed as Factory so callers need not name this class.
   */
  public static Factory<SamlClient> create(
      AppModule module, Provider<AuthMechanismsService> authMechanismsServiceProvider) {
    return new AppModule_ProvideSamlClientFactory(module, authMechanismsServiceProvider);
  }
}
