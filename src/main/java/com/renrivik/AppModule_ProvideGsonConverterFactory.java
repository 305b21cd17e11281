/*
 * Wraps a Gson instance from its provider into a Retrofit GsonConverter through
 * AppModule.provideGsonConverter. No result is stored, so each get call asks the Gson provider and
 * the module again.
 */
package com.renrivik;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.converter.GsonConverter;

public final class AppModule_ProvideGsonConverterFactory implements Factory<GsonConverter> {
  private final AppModule module;

  private final Provider<Gson> gsonProvider;

  public AppModule_ProvideGsonConverterFactory(AppModule module, Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonConverter get() {
    // A null converter from the module becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideGsonConverter(gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GsonConverter> create(AppModule module, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideGsonConverterFactory(module, gsonProvider);
  }
}
