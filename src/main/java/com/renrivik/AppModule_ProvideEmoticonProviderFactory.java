/*
 * Turns an EmoticonDrawableLoader into an EmoticonMatcher.EmoticonProvider through
 * AppModule.provideEmoticonProvider, producing the input that the emoticon and Scumbagify matcher
 * factories here ask for. No instance is kept, so each get call takes a loader from its provider
 * and calls the module again.
 */
package com.renrivik;

import com.renrivik.data.EmoticonDrawableLoader;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideEmoticonProviderFactory
    implements Factory<EmoticonMatcher.EmoticonProvider> {
  private final AppModule module;

  private final Provider<EmoticonDrawableLoader> loaderProvider;

  public AppModule_ProvideEmoticonProviderFactory(
      AppModule module,
      Provider<EmoticonDrawableLoader> loaderProvider) {
    this.module = module;
    this.loaderProvider = loaderProvider;
  }

  @Override
  public EmoticonMatcher.EmoticonProvider get() {
    // A null from the module is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideEmoticonProvider(loaderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, typed as Factory so callers depend only on the
   * interface.
   */
  public static Factory<EmoticonMatcher.EmoticonProvider> create(
      AppModule module,
      Provider<EmoticonDrawableLoader> loaderProvider) {
    return new AppModule_ProvideEmoticonProviderFactory(module, loaderProvider);
  }
}
