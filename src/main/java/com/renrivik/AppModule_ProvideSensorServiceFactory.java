/*
 * Supplies the Android SensorManager that AppModule.provideSensorService obtains from a Context. A
 * Context is fetched from its provider, and the module is called again on every get, so nothing is
 * held beyond the two fields.
 */
package com.renrivik;

import android.content.Context;
import android.hardware.SensorManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSensorServiceFactory implements Factory<SensorManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideSensorServiceFactory(
      AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SensorManager get() {
    // A null from the module becomes a NullPointerException with the message below instead of
    // reaching callers.
    return Preconditions.checkNotNull(
        module.provideSensorService(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SensorManager> create(
      AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideSensorServiceFactory(module, contextProvider);
  }
}
