/*
 * Dagger factory that constructs a new EmoticonDecoder on every get() call, taking the Context
 * from its provider each time; create returns such a factory for a given provider.
 */
package com.renrivik.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonDecoder_Factory implements Factory<EmoticonDecoder> {
  private final Provider<Context> contextProvider;

  public EmoticonDecoder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EmoticonDecoder get() {  
    return new EmoticonDecoder(contextProvider.get());
  }

  public static Factory<EmoticonDecoder> create(Provider<Context> contextProvider) {
    return new EmoticonDecoder_Factory(contextProvider);
  }
}
