/*
 * Supplies AuthMechanismsService by calling AppModule.provideAuthMechanismsService, which asks the
 * AuthClient taken from authClientProvider for its mechanisms service.
 */
package com.renrivik;

import com.renrivik.http.AuthClient;
import com.renrivik.http.service.AuthMechanismsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAuthMechanismsServiceFactory implements Factory<AuthMechanismsService> {
  private final AppModule module;
  private final Provider<AuthClient> authClientProvider;

  public AppModule_ProvideAuthMechanismsServiceFactory(AppModule module,
      Provider<AuthClient> authClientProvider) {
    this.module = module;
    this.authClientProvider = authClientProvider;
  }

  @Override
  public AuthMechanismsService get() {  
    // The AuthClient is requested from its provider on every get call, and its service is read at
    // that point. If the result is null, checkNotNull throws NullPointerException with the given
    // message.
    return Preconditions.checkNotNull(module.provideAuthMechanismsService(authClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor that returns the object typed as the Factory interface.
   */
  public static Factory<AuthMechanismsService> create(AppModule module,
      Provider<AuthClient> authClientProvider) {  
    return new AppModule_ProvideAuthMechanismsServiceFactory(module, authClientProvider);
  }
}
