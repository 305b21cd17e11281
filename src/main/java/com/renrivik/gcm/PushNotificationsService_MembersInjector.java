/*
 * Dagger members injector that assigns PushNotificationsService's prefs and api fields from two
 * providers. injectMembers throws NullPointerException for a null service before touching any
 * provider. Each static method sets one field without that check.
 */
package com.renrivik.gcm;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushNotificationsService_MembersInjector
    implements MembersInjector<PushNotificationsService> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<RenriVikXmppService> apiProvider;

  public PushNotificationsService_MembersInjector(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService>  apiProvider) {
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PushNotificationsService> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService>  apiProvider) {
    return new PushNotificationsService_MembersInjector(
        prefsProvider, apiProvider);
  }

  @Override
  public void injectMembers(PushNotificationsService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // prefs is assigned before api, and each injection calls get() on both providers again.
    instance.prefs = prefsProvider.get();
    instance.api = apiProvider.get();
  }

  public static void injectPrefs(PushNotificationsService instance,
      Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApi(
      PushNotificationsService instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }
}
