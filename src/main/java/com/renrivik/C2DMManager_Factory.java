package com.renrivik;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A Dagger factory that builds C2DMManager from four providers. Each get() resolves every provider
 * at that moment and constructs a new manager, with no caching. The static create() is the entry
 * point that wraps the providers.
 */
public final class C2DMManager_Factory implements Factory<C2DMManager> {
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<RenriVikPrefs> prefsProvider;

  public C2DMManager_Factory(
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<RenriVikPrefs> prefsProvider) {  
    // These checks run only when JVM assertions are enabled. Without them, a null provider is
    // stored and fails later, at get().
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert threadHelperProvider != null;
    this.threadHelperProvider = threadHelperProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override public C2DMManager get() {    
    // The providers are queried in constructor parameter order: api, app, threadHelper, prefs.
    return new C2DMManager(apiProvider.get(), appProvider.get(), threadHelperProvider.get(), prefsProvider.get());
  }

  public static Factory<C2DMManager> create(
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<RenriVikPrefs> prefsProvider) {    
    return new C2DMManager_Factory(apiProvider, appProvider, threadHelperProvider, prefsProvider);
  }
}
