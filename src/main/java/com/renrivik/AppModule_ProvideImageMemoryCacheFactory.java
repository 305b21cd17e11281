/*
 * Supplies an in-memory cache that maps String keys to Drawable values, built by
 * AppModule.provideImageMemoryCache from a Context. The class stores only the module and the
 * Context provider, so each get call fetches a Context and calls the module again. This class does
 * nothing to make repeated calls return the same cache.
 */
package com.renrivik;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideImageMemoryCacheFactory implements
    Factory<Cache.Memory<String, Drawable>> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideImageMemoryCacheFactory(
      AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache.Memory<String, Drawable> get() {
    // A null cache from the module becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideImageMemoryCache(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache.Memory<String, Drawable>> create(
      AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideImageMemoryCacheFactory(module, contextProvider);
  }
}
