/*
 * Builds a SpanMatcher from an EmoticonMatcher.EmoticonProvider through
 * AppModule.provideScumbagifyMatcher. It takes the same input type as the emoticon matcher
 * factory, which is the type the emoticon provider factory here yields. Every get call asks the
 * provider and the module again.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideScumbagifyMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;

  private final Provider<EmoticonMatcher.EmoticonProvider> providerProvider;

  public AppModule_ProvideScumbagifyMatcherFactory(
      AppModule module,
      Provider<EmoticonMatcher.EmoticonProvider> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public SpanMatcher get() {
    // A null from the module fails here with a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideScumbagifyMatcher(providerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(
      AppModule module,
      Provider<EmoticonMatcher.EmoticonProvider> providerProvider) {
    return new AppModule_ProvideScumbagifyMatcherFactory(module, providerProvider);
  }
}
