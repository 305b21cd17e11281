/*
 * Supplies a SpanMatcher from AppModule.provideCodeMatcher, which takes no inputs, so the module
 * is the only state held.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCodeMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;

  public AppModule_ProvideCodeMatcherFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SpanMatcher get() {
    // The module is called on every get, and a null result throws NullPointerException instead of
    // being returned.
    return Preconditions.checkNotNull(
        module.provideCodeMatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(AppModule module) {
    return new AppModule_ProvideCodeMatcherFactory(module);
  }
}
