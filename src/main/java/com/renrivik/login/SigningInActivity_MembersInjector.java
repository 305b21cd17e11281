/*
 * Dagger members injector for SigningInActivity that fills its AuthenticationManager,
 * RenriVikPrefs and RenriVikApplication fields. The constructor or create stores one Provider per
 * field. injectMembers checks for null, then calls get() on each provider in turn, and the static
 * inject methods each set a single field without that check. The constructor arguments must be
 * passed in the order authManager, prefs, app.
 */
package com.renrivik.login;

import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SigningInActivity_MembersInjector implements MembersInjector<SigningInActivity> {
  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<RenriVikApplication> appProvider;

  public SigningInActivity_MembersInjector(
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikApplication> appProvider) {
    this.authManagerProvider = authManagerProvider;
    this.prefsProvider = prefsProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<SigningInActivity> create(
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikApplication> appProvider) {
    return new SigningInActivity_MembersInjector(authManagerProvider, prefsProvider, appProvider);
  }

  @Override
  public void injectMembers(SigningInActivity instance) {
    // Throws before any provider is called, so a null activity gets nothing fetched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so the bindings of each provider decide whether these
    // objects are new or shared.
    instance.authManager = authManagerProvider.get();
    instance.prefs = prefsProvider.get();
    instance.app = appProvider.get();
  }

  public static void injectAuthManager(SigningInActivity instance,
      Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectPrefs(SigningInActivity instance,
      Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApp(SigningInActivity instance,
      Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
