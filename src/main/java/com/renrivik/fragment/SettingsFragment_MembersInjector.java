/*
 * Sets the application, prefs and HTTP API fields of a SettingsFragment from three providers,
 * either all together in injectMembers or one at a time through the static helpers.
 * SettingsFragment reads these fields throughout onCreatePreferences, so they have to be set
 * before that code runs. Each call asks the provider anew.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<HttpApi> apiProvider;

  public SettingsFragment_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<HttpApi> apiProvider) {
    this.appProvider = appProvider;
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<HttpApi> apiProvider) {
    return new SettingsFragment_MembersInjector(appProvider, prefsProvider, apiProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // A null fragment throws before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The three fields do not depend on each other, and each provider is called exactly once per
    // injectMembers.
    instance.app = appProvider.get();
    instance.prefs = prefsProvider.get();
    instance.api = apiProvider.get();
  }

  /**
   * These helpers skip the null check, so a null instance throws when the field is written.
   */
  public static void injectApp(SettingsFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPrefs(
      SettingsFragment instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApi(SettingsFragment instance, Provider<HttpApi> apiProvider) {
    instance.api = apiProvider.get();
  }
}
