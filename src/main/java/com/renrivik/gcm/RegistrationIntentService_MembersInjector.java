/*
 * Dagger members injector that assigns RegistrationIntentService's four injected fields, prefs,
 * api, threadHelper and gcmInstanceIDWrapper, from providers captured at construction or through
 * create. injectMembers rejects a null service with NullPointerException and then calls each
 * provider's get() once. The static inject methods each set a single field from a provider the
 * caller passes in, without the null check.
 */
package com.renrivik.gcm;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationIntentService_MembersInjector
    implements MembersInjector<RegistrationIntentService> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<GCMInstanceIDWrapper>
      gcmInstanceIDWrapperProvider;

  /**
   * The parameter order (prefs, api, threadHelper, wrapper) matches create's arguments; the
   * Provider type arguments all differ, so the compiler rejects a swapped pair.
   */
  public RegistrationIntentService_MembersInjector(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<GCMInstanceIDWrapper>
          gcmInstanceIDWrapperProvider) {
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
    this.threadHelperProvider = threadHelperProvider;
    this.gcmInstanceIDWrapperProvider = gcmInstanceIDWrapperProvider;
  }

  public static MembersInjector<RegistrationIntentService> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<GCMInstanceIDWrapper>
          gcmInstanceIDWrapperProvider) {
    return new RegistrationIntentService_MembersInjector(
        prefsProvider, apiProvider, threadHelperProvider, gcmInstanceIDWrapperProvider);
  }

  @Override
  public void injectMembers(RegistrationIntentService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.api = apiProvider.get();
    instance.threadHelper = threadHelperProvider.get();
    // This field must be non-null once injection finishes, because
    // RegistrationIntentService.onCreate calls setOnTokenReceivedListener on it straight after its
    // inject call.
    instance.gcmInstanceIDWrapper = gcmInstanceIDWrapperProvider.get();
  }

  public static void injectPrefs(RegistrationIntentService instance,
      Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApi(RegistrationIntentService instance,
      Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectThreadHelper(RegistrationIntentService instance,
      Provider<ThreadHelper> threadHelperProvider) {
    instance.threadHelper = threadHelperProvider.get();
  }

  public static void injectGcmInstanceIDWrapper(RegistrationIntentService instance,
      Provider<GCMInstanceIDWrapper> gcmInstanceIDWrapperProvider) {
    instance.gcmInstanceIDWrapper = gcmInstanceIDWrapperProvider.get();
  }
}
