/*
 * Supplies the @Async ImageProvider by calling AppModule.provideAsyncImageProvider with a context,
 * a drawable memory cache and a BitmapDownloader. All three are obtained from providers at the
 * moment get runs.
 */
package com.renrivik;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;
import com.renrivik.net.BitmapDownloader;
import com.renrivik.renderEngine.ImageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAsyncImageProviderFactory implements Factory<ImageProvider> {
  private final AppModule module;
  private final Provider<Context> contextProvider;
  /**
   * Key and value types must match those of AppModule.provideImageMemoryCache, which returns
   * Cache.Memory<String, Drawable>.
   */
  private final Provider<Cache.Memory<String, Drawable>> cacheProvider;
  private final Provider<BitmapDownloader> downloaderProvider;

  public AppModule_ProvideAsyncImageProviderFactory(AppModule module,
      Provider<Context> contextProvider, Provider<Cache.Memory<String, Drawable>> cacheProvider,
      Provider<BitmapDownloader> downloaderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public ImageProvider get() {  
    // The three providers are queried in parameter order: context, then cache, then downloader.
    // The module method builds a new NetworkedImageProvider each call, so repeated get calls
    // return distinct objects. A null result throws NullPointerException from checkNotNull.
    return Preconditions.checkNotNull(module.provideAsyncImageProvider(contextProvider.get(), cacheProvider.get(), downloaderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor, taking the same three providers in the same order.
   */
  public static Factory<ImageProvider> create(AppModule module, Provider<Context> contextProvider,
      Provider<Cache.Memory<String, Drawable>> cacheProvider,
      Provider<BitmapDownloader> downloaderProvider) {  
    return new AppModule_ProvideAsyncImageProviderFactory(module, contextProvider, cacheProvider, downloaderProvider);
  }
}
