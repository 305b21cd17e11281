/*
 * Supplies the Android TelephonyManager that AppModule.provideTelephonyManager obtains from a
 * Context. Each get call takes a Context from its provider and calls the module again, without
 * caching the result.
 */
package com.renrivik;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideTelephonyManagerFactory implements Factory<TelephonyManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideTelephonyManagerFactory(
      AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TelephonyManager get() {
    // A null from the module results in a NullPointerException with the message below rather than
    // a null manager.
    return Preconditions.checkNotNull(
        module.provideTelephonyManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TelephonyManager> create(
      AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideTelephonyManagerFactory(module, contextProvider);
  }
}
