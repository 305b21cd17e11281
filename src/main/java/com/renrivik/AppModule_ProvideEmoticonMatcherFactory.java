/*
 * Builds a SpanMatcher from an EmoticonMatcher.EmoticonProvider through
 * AppModule.provideEmoticonMatcher. The provider type it needs is the one the emoticon provider
 * factory in this package yields, and the Scumbagify matcher factory takes the same input. Every
 * get call asks the provider and the module again.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideEmoticonMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;

  private final Provider<EmoticonMatcher.EmoticonProvider> providerProvider;

  public AppModule_ProvideEmoticonMatcherFactory(
      AppModule module,
      Provider<EmoticonMatcher.EmoticonProvider> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public SpanMatcher get() {
    // A null from the module fails here with a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideEmoticonMatcher(providerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(
      AppModule module,
      Provider<EmoticonMatcher.EmoticonProvider> providerProvider) {
    return new AppModule_ProvideEmoticonMatcherFactory(module, providerProvider);
  }
}
