/*
 * Dependency-injection factory that creates a GlideBitmapDownloader from a context provider and a
 * Glide helper provider.
 */
package com.renrivik.net;

import android.content.Context;

import com.renrivik.util.GlideUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GlideBitmapDownloader_Factory implements Factory<GlideBitmapDownloader> {
  private final Provider<Context> contextProvider;
  private final Provider<GlideUtils> glideUtilsProvider;

  public GlideBitmapDownloader_Factory(Provider<Context> contextProvider,
      Provider<GlideUtils> glideUtilsProvider) {
    this.contextProvider = contextProvider;
    this.glideUtilsProvider = glideUtilsProvider;
  }

  @Override
  public GlideBitmapDownloader get() {
    return new GlideBitmapDownloader(contextProvider.get(), glideUtilsProvider.get());
  }

  /**
   * Static helper that wraps the two providers in a new factory.
   */
  public static Factory<GlideBitmapDownloader> create(Provider<Context> contextProvider,
      Provider<GlideUtils> glideUtilsProvider) {
    return new GlideBitmapDownloader_Factory(contextProvider, glideUtilsProvider);
  }
}
