/*
 * Supplies an InputMethodManager by asking AppModule with a Context fetched from its Provider on
 * each get call. A null answer from the module is turned into an exception instead of being
 * returned.
 */
package com.renrivik;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideInputMethodManagerFactory implements Factory<InputMethodManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideInputMethodManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public InputMethodManager get() {
    // There is no caching, so every caller causes a new module call; any sharing of one manager is
    // decided by AppModule.
    return Preconditions.checkNotNull(
        module.provideInputMethodManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InputMethodManager> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideInputMethodManagerFactory(module, contextProvider);
  }
}
