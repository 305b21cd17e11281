/*
 * Dagger factory that creates a fresh EmoticonAutocompleteLoader on each get() call, taking the
 * EmoticonDrawableLoader from its provider at that moment; create just wraps a provider in a new
 * factory.
 */
package com.renrivik.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonAutocompleteLoader_Factory implements Factory<EmoticonAutocompleteLoader> {
  private final Provider<EmoticonDrawableLoader> drawableLoaderProvider;

  public EmoticonAutocompleteLoader_Factory(Provider<EmoticonDrawableLoader> drawableLoaderProvider) {
    this.drawableLoaderProvider = drawableLoaderProvider;
  }

  @Override
  public EmoticonAutocompleteLoader get() {  
    return new EmoticonAutocompleteLoader(drawableLoaderProvider.get());
  }

  public static Factory<EmoticonAutocompleteLoader> create(Provider<EmoticonDrawableLoader> drawableLoaderProvider) {
    return new EmoticonAutocompleteLoader_Factory(drawableLoaderProvider);
  }
}
