/*
 * Fills the prefs field of a LoginChooserView from a Provider, through either injectMembers or the
 * static injectPrefs. Each call asks the provider again, so whether views share one preferences
 * object depends on how that provider is bound.
 */
package com.renrivik.view;

import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginChooserView_MembersInjector implements MembersInjector<LoginChooserView> {
  private final Provider<RenriVikPrefs> prefsProvider;

  public LoginChooserView_MembersInjector(Provider<RenriVikPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<LoginChooserView> create(Provider<RenriVikPrefs> prefsProvider) {
    return new LoginChooserView_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(LoginChooserView instance) {
    // Null is refused before the provider is called; the static injectPrefs has no such check and
    // fails on the field write instead.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(
      LoginChooserView instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
