/*
 * Supplies a SpanMatcher from AppModule.provideQuoteMatcher, which takes no inputs, so only the
 * module is held.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideQuoteMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;

  public AppModule_ProvideQuoteMatcherFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SpanMatcher get() {
    // The module is called on each get, and a null result throws a NullPointerException instead of
    // being returned.
    return Preconditions.checkNotNull(
        module.provideQuoteMatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(AppModule module) {
    return new AppModule_ProvideQuoteMatcherFactory(module);
  }
}
