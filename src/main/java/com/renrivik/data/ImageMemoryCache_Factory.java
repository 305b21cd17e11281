/*
 * Creates a new ImageMemoryCache on every get() from the ActivityManager provider, so each
 * instance sizes and owns its own separate LRU store; create() wraps the provider.
 */
package com.renrivik.data;

import android.app.ActivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageMemoryCache_Factory implements Factory<ImageMemoryCache> {
  private final Provider<ActivityManager> actMgrProvider;

  public ImageMemoryCache_Factory(Provider<ActivityManager> actMgrProvider) {  
    this.actMgrProvider = actMgrProvider;
  }

  @Override
  public ImageMemoryCache get() {  
    return new ImageMemoryCache(actMgrProvider.get());  }

  public static Factory<ImageMemoryCache> create(Provider<ActivityManager> actMgrProvider) {  
    return new ImageMemoryCache_Factory(actMgrProvider);
  }
}
