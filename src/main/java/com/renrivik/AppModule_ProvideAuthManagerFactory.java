/*
 * Supplies AuthenticationManager by calling AppModule.provideAuthManager, which returns the
 * manager held by the HttpApi taken from apiProvider when get runs.
 */
package com.renrivik;

import com.renrivik.api.HttpApi;
import com.renrivik.services.AuthenticationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAuthManagerFactory implements Factory<AuthenticationManager> {
  private final AppModule module;
  private final Provider<HttpApi> apiProvider;

  public AppModule_ProvideAuthManagerFactory(AppModule module,
      Provider<HttpApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public AuthenticationManager get() {  
    // Nothing new is built here: the result is whatever the HttpApi returns from getAuthManager. A
    // null result makes checkNotNull throw NullPointerException with the given message.
    return Preconditions.checkNotNull(module.provideAuthManager(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor.
   */
  public static Factory<AuthenticationManager> create(AppModule module,
      Provider<HttpApi> apiProvider) {  
    return new AppModule_ProvideAuthManagerFactory(module, apiProvider);
  }
}
