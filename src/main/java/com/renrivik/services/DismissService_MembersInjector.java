/*
 * Dagger members injector that fills DismissService's two @Inject fields from providers.
 * injectMembers sets both fields and takes a fresh get() from each provider on every call, while
 * the static helpers set a single field. The fields are package-visible, which lets this class in
 * the same package assign them directly.
 */
package com.renrivik.services;

import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DismissService_MembersInjector implements MembersInjector<DismissService> {
  private final Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;

  public DismissService_MembersInjector(Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider, Provider<RenriVikPrefs> prefsProvider) {  
    this.renriVikNotificationManagerProvider = renriVikNotificationManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<DismissService> create(Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider, Provider<RenriVikPrefs> prefsProvider) {  
      return new DismissService_MembersInjector(renriVikNotificationManagerProvider, prefsProvider);
  }

  @Override
  public void injectMembers(DismissService instance) {  
    // A null instance fails fast here, before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.renriVikNotificationManager = renriVikNotificationManagerProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Sets only the notification manager and does no null check on the instance.
   */
  public static void injectRenriVikNotificationManager(DismissService instance, Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider) {
    instance.renriVikNotificationManager = renriVikNotificationManagerProvider.get();
  }

  /**
   * Sets only the prefs field, from a new provider get() on each call.
   */
  public static void injectPrefs(DismissService instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
