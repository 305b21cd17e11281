/*
 * Supplies a BitmapDownloader by taking a Context and a GlideUtils from their providers and
 * passing both to AppModule.provideBitmapDownloader. The GlideUtils input is the type that the
 * GlideUtils factory in this package yields. Nothing is cached here, so each get call asks both
 * providers and the module again.
 */
package com.renrivik;

import android.content.Context;

import com.renrivik.net.BitmapDownloader;
import com.renrivik.util.GlideUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBitmapDownloaderFactory implements Factory<BitmapDownloader> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GlideUtils> glideUtilsProvider;

  public AppModule_ProvideBitmapDownloaderFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<GlideUtils> glideUtilsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.glideUtilsProvider = glideUtilsProvider;
  }

  @Override
  public BitmapDownloader get() {
    // Java evaluates arguments left to right, so the Context provider is queried before the
    // GlideUtils provider. If the module returns null, a NullPointerException with the message
    // below is thrown instead of a value being returned.
    return Preconditions.checkNotNull(
        module.provideBitmapDownloader(contextProvider.get(), glideUtilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BitmapDownloader> create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<GlideUtils> glideUtilsProvider) {
    return new AppModule_ProvideBitmapDownloaderFactory(
        module, contextProvider, glideUtilsProvider);
  }
}
