/*
 * Builds a BinaryDownloader for dependency injection by passing AppModule's provider method an
 * OkHttpClient and a Context. Both come from their own Providers and are fetched each time get
 * runs. The factory caches nothing, so a single shared instance would have to come from a wrapper
 * around it.
 */
package com.renrivik;

import android.content.Context;

import com.renrivik.data.BinaryDownloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideBinaryDownloaderFactory implements Factory<BinaryDownloader> {
  private final AppModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideBinaryDownloaderFactory(AppModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BinaryDownloader get() {
    // Any null the module returns is turned into a NullPointerException carrying this message, so
    // callers never receive null.
    return Preconditions.checkNotNull(
        module.provideBinaryDownloader(okHttpClientProvider.get(), contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BinaryDownloader> create(AppModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Context> contextProvider) {
    return new AppModule_ProvideBinaryDownloaderFactory(module, okHttpClientProvider, contextProvider);
  }
}
