/*
 * Supplies AuthClient by calling AppModule.provideAuthClient with prefs and an OkHttpClient, both
 * fetched from providers each time get runs, and rejects a null result.
 */
package com.renrivik;

import com.renrivik.http.AuthClient;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideAuthClientFactory implements Factory<AuthClient> {
  private final AppModule module;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<OkHttpClient> okClientProvider;

  public AppModule_ProvideAuthClientFactory(AppModule module, Provider<RenriVikPrefs> prefsProvider,
      Provider<OkHttpClient> okClientProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
    this.okClientProvider = okClientProvider;
  }

  @Override
  public AuthClient get() {  
    // Prefs are fetched before the OkHttpClient, matching the parameter order of
    // provideAuthClient. The API host is read inside that method, so each get call uses the
    // apiHost value current at that moment.
    return Preconditions.checkNotNull(module.provideAuthClient(prefsProvider.get(), okClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor with the same argument order.
   */
  public static Factory<AuthClient> create(AppModule module, Provider<RenriVikPrefs> prefsProvider,
      Provider<OkHttpClient> okClientProvider) {  
    return new AppModule_ProvideAuthClientFactory(module, prefsProvider, okClientProvider);
  }
}
