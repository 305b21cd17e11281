/*
 * Supplies EmoticonUrlResolver instances through Dagger's Factory interface: each get() pulls a
 * Context and a RenriVikPrefs from the two held providers and passes them to a new resolver, and
 * create() wraps a pair of providers in such a factory.
 */
package com.renrivik.data;

import android.content.Context;

import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonUrlResolver_Factory implements Factory<EmoticonUrlResolver> {
  private final Provider<Context> contextProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  public EmoticonUrlResolver_Factory(Provider<Context> contextProvider, Provider<RenriVikPrefs> prefsProvider) {  
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public EmoticonUrlResolver get() {  
    return new EmoticonUrlResolver(contextProvider.get(), prefsProvider.get());  }

  public static Factory<EmoticonUrlResolver> create(Provider<Context> contextProvider, Provider<RenriVikPrefs> prefsProvider) {  
    return new EmoticonUrlResolver_Factory(contextProvider, prefsProvider);
  }
}
