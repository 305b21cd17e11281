/*
 * Builds NetworkedImageProvider instances on request. Each get() pulls a Context, a memory cache
 * of Drawables keyed by URL string, and a BitmapDownloader from their providers. It passes them to
 * the constructor, then runs the members injector over the new object. Providers are held instead
 * of values, so every get() returns a new provider object.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;
import com.renrivik.net.BitmapDownloader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NetworkedImageProvider_Factory implements Factory<NetworkedImageProvider> {
  private final MembersInjector<NetworkedImageProvider> networkedImageProviderMembersInjector;
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<com.renrivik.data.Cache.Memory<String, Drawable>> cacheProvider;
  private final javax.inject.Provider<BitmapDownloader> downloaderProvider;

  /**
   * Only providers are stored here; no dependency is resolved until get() runs.
   */
  public NetworkedImageProvider_Factory(MembersInjector<NetworkedImageProvider> networkedImageProviderMembersInjector, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<com.renrivik.data.Cache.Memory<String, Drawable>> cacheProvider, javax.inject.Provider<BitmapDownloader> downloaderProvider) {
    this.networkedImageProviderMembersInjector = networkedImageProviderMembersInjector;
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public NetworkedImageProvider get() {
    // Constructor arguments are resolved first, then member injection runs on the finished object;
    // MembersInjectors.injectMembers hands back that same instance.
    return MembersInjectors.injectMembers(
        networkedImageProviderMembersInjector, new NetworkedImageProvider(contextProvider.get(), cacheProvider.get(), downloaderProvider.get()));
  }

  /**
   * Static entry point that does the same as the constructor but returns the Factory interface
   * type.
   */
  public static Factory<NetworkedImageProvider> create(MembersInjector<NetworkedImageProvider> networkedImageProviderMembersInjector, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<com.renrivik.data.Cache.Memory<String, Drawable>> cacheProvider, javax.inject.Provider<BitmapDownloader> downloaderProvider) {
    return new NetworkedImageProvider_Factory(networkedImageProviderMembersInjector, contextProvider, cacheProvider, downloaderProvider);
  }
}
