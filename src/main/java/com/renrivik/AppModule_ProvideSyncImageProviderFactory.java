/*
 * Builds the ImageProvider that AppModule names as synchronous, from a Context and a memory cache
 * of Drawables keyed by String. Both are taken from their own Providers each time get runs. A null
 * result is rejected.
 */
package com.renrivik;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;
import com.renrivik.renderEngine.ImageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSyncImageProviderFactory implements Factory<ImageProvider> {
  private final AppModule module;
  private final Provider<Context> contextProvider;
  /**
   * The cache handed to the module is whatever this Provider yields, so whether image providers
   * share one cache is decided by that Provider.
   */
  private final Provider<Cache.Memory<String, Drawable>> memoryCacheProvider;

  public AppModule_ProvideSyncImageProviderFactory(AppModule module, Provider<Context> contextProvider, Provider<Cache.Memory<String, Drawable>> memoryCacheProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.memoryCacheProvider = memoryCacheProvider;
  }

  @Override
  public ImageProvider get() {
    // Both dependencies are fetched before the module is called; a null result then becomes a
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSyncImageProvider(contextProvider.get(), memoryCacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageProvider> create(AppModule module, Provider<Context> contextProvider, Provider<Cache.Memory<String, Drawable>> memoryCacheProvider) {
    return new AppModule_ProvideSyncImageProviderFactory(module, contextProvider, memoryCacheProvider);
  }
}
