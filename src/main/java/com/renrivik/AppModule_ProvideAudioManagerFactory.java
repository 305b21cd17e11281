/*
 * Supplies AudioManager by calling AppModule.provideAudioManager with the Context taken from
 * contextProvider each time get runs.
 */
package com.renrivik;

import android.content.Context;
import android.media.AudioManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAudioManagerFactory implements Factory<AudioManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideAudioManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AudioManager get() {  
    // Context.getSystemService returns null when a service is not available. In that case
    // checkNotNull throws NullPointerException with the given message instead of returning null.
    return Preconditions.checkNotNull(module.provideAudioManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor that returns the object typed as the Factory interface.
   */
  public static Factory<AudioManager> create(AppModule module, Provider<Context> contextProvider) {  
    return new AppModule_ProvideAudioManagerFactory(module, contextProvider);
  }
}
