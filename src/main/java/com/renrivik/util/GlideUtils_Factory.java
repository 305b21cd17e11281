/*
 * Dagger factory that builds a new GlideUtils on every get(), passing the HttpApi the provider
 * returns at that moment.
 */
package com.renrivik.util;

import com.renrivik.api.HttpApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GlideUtils_Factory implements Factory<GlideUtils> {
  private final Provider<HttpApi> apiProvider;

  public GlideUtils_Factory(Provider<HttpApi> apiProvider) {  
    this.apiProvider = apiProvider;
  }

  @Override
  public GlideUtils get() {  
    return new GlideUtils(apiProvider.get());
  }

  public static Factory<GlideUtils> create(Provider<HttpApi> apiProvider) {  
    return new GlideUtils_Factory(apiProvider);
  }
}
