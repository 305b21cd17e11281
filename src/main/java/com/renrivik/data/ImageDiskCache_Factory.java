/*
 * Builds a new ImageDiskCache on each get() from the context and EmoticonDecoder providers, so
 * each instance starts its own background open of the disk cache; create() wraps two providers in
 * such a factory.
 */
package com.renrivik.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageDiskCache_Factory implements Factory<ImageDiskCache> {
  private final Provider<Context> contextProvider;

  private final Provider<EmoticonDecoder> decoderProvider;

  public ImageDiskCache_Factory(Provider<Context> contextProvider, Provider<EmoticonDecoder> decoderProvider) {  
    this.contextProvider = contextProvider;
    this.decoderProvider = decoderProvider;
  }

  @Override
  public ImageDiskCache get() {  
    return new ImageDiskCache(contextProvider.get(), decoderProvider.get());  }

  public static Factory<ImageDiskCache> create(Provider<Context> contextProvider, Provider<EmoticonDecoder> decoderProvider) {  
    return new ImageDiskCache_Factory(contextProvider, decoderProvider);
  }
}
