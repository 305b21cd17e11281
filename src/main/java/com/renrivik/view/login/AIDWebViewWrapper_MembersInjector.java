/*
 * Fills the two injected fields of AIDWebViewWrapper from the providers it was created with.
 * injectMembers sets scopes and then prefs in one call, while each static method sets a single
 * field from a provider passed to it.
 */
package com.renrivik.view.login;

import com.renrivik.http.model.auth.Scopes;
import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AIDWebViewWrapper_MembersInjector implements MembersInjector<AIDWebViewWrapper> {
  private final Provider<Scopes> scopesProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  public AIDWebViewWrapper_MembersInjector(
      Provider<Scopes> scopesProvider, Provider<RenriVikPrefs> prefsProvider) {
    this.scopesProvider = scopesProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<AIDWebViewWrapper> create(
      Provider<Scopes> scopesProvider, Provider<RenriVikPrefs> prefsProvider) {
    return new AIDWebViewWrapper_MembersInjector(scopesProvider, prefsProvider);
  }

  @Override
  public void injectMembers(AIDWebViewWrapper instance) {
    // A null target fails here with a message, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is read once per injection, so whether instances share a value depends on how
    // the provider is scoped.
    instance.scopes = scopesProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectScopes(AIDWebViewWrapper instance, Provider<Scopes> scopesProvider) {
    instance.scopes = scopesProvider.get();
  }

  public static void injectPrefs(AIDWebViewWrapper instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
