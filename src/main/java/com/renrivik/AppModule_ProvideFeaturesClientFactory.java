/*
 * Supplies a FeaturesClient from AppModule.provideFeaturesClient, which needs no other dependency.
 */
package com.renrivik;

import com.renrivik.client.FeaturesClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFeaturesClientFactory implements Factory<FeaturesClient> {
  private final AppModule module;

  public AppModule_ProvideFeaturesClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FeaturesClient get() {
    // Each get calls the module again, and a null return throws a NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        module.provideFeaturesClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FeaturesClient> create(AppModule module) {
    return new AppModule_ProvideFeaturesClientFactory(module);
  }
}
