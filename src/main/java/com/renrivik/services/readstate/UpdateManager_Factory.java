/*
 * Dagger factory that builds a new UpdateManager on every get() call, passing the HttpApi the
 * provider yields at that moment; create() just wraps a provider in this factory.
 */
package com.renrivik.services.readstate;

import com.renrivik.api.HttpApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateManager_Factory implements Factory<UpdateManager> {
  private final Provider<HttpApi> apiProvider;
  
  public UpdateManager_Factory(Provider<HttpApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public UpdateManager get() {    
    return new UpdateManager(apiProvider.get());
  }

  public static Factory<UpdateManager> create(Provider<HttpApi> apiProvider) {
    return new UpdateManager_Factory(apiProvider);
  }
}
