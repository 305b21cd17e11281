/*
 * Fills the four injected fields of UriHandlerActivity from their providers. injectMembers sets
 * all four in one call, while each static inject method sets a single field from the provider it
 * is given. Injection has to run before the activity reads these fields, which UriHandlerActivity
 * does at the start of onCreate before it touches uriHandler.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.UriHandler;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AppStateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for UriHandlerActivity; each injection asks every provider again.
 */
public final class UriHandlerActivity_MembersInjector implements MembersInjector<UriHandlerActivity> {
  /**
   * Providers are kept rather than values, so every injection calls get again and receives
   * whatever object the provider hands out then.
   */
  private final Provider<AppStateManager> appStateProvider;

  private final Provider<UriHandler> uriHandlerProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<RenriVikApplication> appProvider;

  public UriHandlerActivity_MembersInjector(
      Provider<AppStateManager> appStateProvider,
      Provider<UriHandler> uriHandlerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikApplication> appProvider) {
    this.appStateProvider = appStateProvider;
    this.uriHandlerProvider = uriHandlerProvider;
    this.prefsProvider = prefsProvider;
    this.appProvider = appProvider;
  }

  /**
   * Static factory; it does the same as calling the constructor.
   */
  public static MembersInjector<UriHandlerActivity> create(
      Provider<AppStateManager> appStateProvider,
      Provider<UriHandler> uriHandlerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikApplication> appProvider) {
    return new UriHandlerActivity_MembersInjector(appStateProvider, uriHandlerProvider, prefsProvider, appProvider);
  }

  @Override
  public void injectMembers(UriHandlerActivity instance) {
    // A null activity fails here with a descriptive message instead of on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appState = appStateProvider.get();
    instance.uriHandler = uriHandlerProvider.get();
    instance.prefs = prefsProvider.get();
    instance.app = appProvider.get();
  }

  /**
   * Unlike injectMembers, these static methods do no null check on instance.
   */
  public static void injectAppState(UriHandlerActivity instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectUriHandler(UriHandlerActivity instance, Provider<UriHandler> uriHandlerProvider) {
    instance.uriHandler = uriHandlerProvider.get();
  }

  public static void injectPrefs(UriHandlerActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApp(UriHandlerActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
