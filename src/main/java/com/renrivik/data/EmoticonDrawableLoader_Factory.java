/*
 * Dagger factory for EmoticonDrawableLoader. It holds one provider for each of the loader's seven
 * constructor arguments. On each get() call it reads every provider and constructs a new loader,
 * passing the values in the loader's constructor order. Because each loader subscribes to the
 * emoticon repository in its constructor, every get() call also starts another repository
 * subscription.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.repositories.EmoticonRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonDrawableLoader_Factory implements Factory<EmoticonDrawableLoader> {
  private final Provider<EmoticonDecoder> decoderProvider;
  private final Provider<Context> contextProvider;
  private final Provider<BinaryDownloader> downloaderProvider;
  private final Provider<Cache.Memory<String, Drawable>> memCacheProvider;
  private final Provider<ImageDiskCache> diskCacheProvider;
  /**
   * Supplies the EmoticonUrlResolver, despite the shorter field name.
   */
  private final Provider<EmoticonUrlResolver> urlProvider;
  private final Provider<EmoticonRepository> emoticonRepoProvider;

  public EmoticonDrawableLoader_Factory(Provider<EmoticonDecoder> decoderProvider, Provider<Context> contextProvider, Provider<BinaryDownloader> downloaderProvider, Provider<Cache.Memory<String, Drawable>> memCacheProvider, Provider<ImageDiskCache> diskCacheProvider, Provider<EmoticonUrlResolver> urlProvider, Provider<EmoticonRepository> emoticonRepoProvider) {
    this.decoderProvider = decoderProvider;
    this.contextProvider = contextProvider;
    this.downloaderProvider = downloaderProvider;
    this.memCacheProvider = memCacheProvider;
    this.diskCacheProvider = diskCacheProvider;
    this.urlProvider = urlProvider;
    this.emoticonRepoProvider = emoticonRepoProvider;
  }

  @Override
  public EmoticonDrawableLoader get() {  
    // Each call builds a separate loader with its own lookup maps and its own repository
    // subscription.
    return new EmoticonDrawableLoader(decoderProvider.get(), contextProvider.get(), downloaderProvider.get(), memCacheProvider.get(), diskCacheProvider.get(), urlProvider.get(), emoticonRepoProvider.get());
  }

  /**
   * Static entry point for wiring this factory; no provider is read until get() is called.
   */
  public static Factory<EmoticonDrawableLoader> create(Provider<EmoticonDecoder> decoderProvider, Provider<Context> contextProvider, Provider<BinaryDownloader> downloaderProvider, Provider<Cache.Memory<String, Drawable>> memCacheProvider, Provider<ImageDiskCache> diskCacheProvider, Provider<EmoticonUrlResolver> urlProvider, Provider<EmoticonRepository> emoticonRepoProvider) {
    return new EmoticonDrawableLoader_Factory(decoderProvider, contextProvider, downloaderProvider, memCacheProvider, diskCacheProvider, urlProvider, emoticonRepoProvider);
  }
}
