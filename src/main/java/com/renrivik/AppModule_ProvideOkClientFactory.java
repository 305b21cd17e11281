package com.renrivik;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient through AppModule; the component wraps this factory so the client is made once.
 */
public final class AppModule_ProvideOkClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public AppModule_ProvideOkClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(AppModule module) {
    return new AppModule_ProvideOkClientFactory(module);
  }
}
