/*
 * Supplies a LoginView with its preferences, authentication manager and crypto helper from three
 * Providers, either all at once through injectMembers or one field at a time through the static
 * inject methods. Each call obtains values from the providers again, so whether views share these
 * objects depends on how the providers are bound.
 */
package com.renrivik.view;

import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginView_MembersInjector implements MembersInjector<LoginView> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<SimpleCrypto> cryptoProvider;

  public LoginView_MembersInjector(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<SimpleCrypto> cryptoProvider) {
    this.prefsProvider = prefsProvider;
    this.authManagerProvider = authManagerProvider;
    this.cryptoProvider = cryptoProvider;
  }

  public static MembersInjector<LoginView> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<SimpleCrypto> cryptoProvider) {
    return new LoginView_MembersInjector(prefsProvider, authManagerProvider, cryptoProvider);
  }

  @Override
  public void injectMembers(LoginView instance) {
    // Null is refused before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // LoginView.init reads prefs and crypto right after injection, so both must be filled by this
    // point.
    instance.prefs = prefsProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.crypto = cryptoProvider.get();
  }

  /**
   * The static setters skip the null check; a null instance fails on the field write.
   */
  public static void injectPrefs(
      LoginView instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAuthManager(
      LoginView instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectCrypto(
      LoginView instance, Provider<SimpleCrypto> cryptoProvider) {
    instance.crypto = cryptoProvider.get();
  }
}
