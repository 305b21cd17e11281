/*
 * Supplies the platform ClipboardManager through AppModule. The Context is taken from its Provider
 * on every get call, and a null answer from the module is rejected with an exception.
 */
package com.renrivik;

import android.content.ClipboardManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideClipboardManagerFactory implements Factory<ClipboardManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideClipboardManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ClipboardManager get() {
    // Nothing is cached, so two calls ask the module twice; whether the same manager comes back
    // depends on AppModule alone.
    return Preconditions.checkNotNull(
        module.provideClipboardManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ClipboardManager> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideClipboardManagerFactory(module, contextProvider);
  }
}
