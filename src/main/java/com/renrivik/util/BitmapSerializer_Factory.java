/*
 * Dagger factory that builds a new BitmapSerializer on each get() with the Context the provider
 * gives; create() wraps the provider.
 */
package com.renrivik.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BitmapSerializer_Factory implements Factory<BitmapSerializer> {
  private final Provider<Context> contextProvider;
  
  public BitmapSerializer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BitmapSerializer get() {    
    return new BitmapSerializer(contextProvider.get());
  }

  public static Factory<BitmapSerializer> create(Provider<Context> contextProvider) {
    return new BitmapSerializer_Factory(contextProvider);
  }
}
