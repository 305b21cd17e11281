/*
 * Factory that builds a new StringResolver on each get. It takes the context from its provider at
 * that moment rather than when the factory is created, and create is a static shortcut for the
 * constructor.
 */
package com.renrivik;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StringResolver_Factory implements Factory<StringResolver> {
  private final Provider<Context> applicationContextProvider;

  public StringResolver_Factory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public StringResolver get() {
    return new StringResolver(applicationContextProvider.get());
  }

  public static Factory<StringResolver> create(Provider<Context> applicationContextProvider) {
    return new StringResolver_Factory(applicationContextProvider);
  }
}
