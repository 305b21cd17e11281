/*
 * Dagger Factory that builds a CacheImageProvider from a provided Context and memory cache. Each
 * get() call pulls values from both providers, constructs a new instance and passes it through the
 * members injector before returning it. create is a static shorthand for the constructor.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CacheImageProvider_Factory implements Factory<CacheImageProvider> {
  private final MembersInjector<CacheImageProvider> cacheImageProviderMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Cache.Memory<String, Drawable>> cacheProvider;

  public CacheImageProvider_Factory(
      MembersInjector<CacheImageProvider> cacheImageProviderMembersInjector,
      Provider<Context> contextProvider,
      Provider<Cache.Memory<String, Drawable>> cacheProvider) {
    this.cacheImageProviderMembersInjector = cacheImageProviderMembersInjector;
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public CacheImageProvider get() {
    // No instance is kept in this factory, so each get() returns a distinct object with members
    // injected after construction.
    return MembersInjectors.injectMembers(
        cacheImageProviderMembersInjector,
        new CacheImageProvider(contextProvider.get(), cacheProvider.get()));
  }

  /**
   * Takes the same three arguments as the constructor and returns them wrapped as a Factory.
   */
  public static Factory<CacheImageProvider> create(
      MembersInjector<CacheImageProvider> cacheImageProviderMembersInjector,
      Provider<Context> contextProvider,
      Provider<Cache.Memory<String, Drawable>> cacheProvider) {
    return new CacheImageProvider_Factory(
        cacheImageProviderMembersInjector, contextProvider, cacheProvider);
  }
}
