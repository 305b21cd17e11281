/*
 * Fills the three injected fields of ServerDomainView (prefs, the features client and the HTTP
 * API) from the providers it was created with. injectMembers sets all three in that order, and
 * each static method sets one field from a provider passed to it.
 */
package com.renrivik.view.login;

import com.renrivik.api.HttpApi;
import com.renrivik.client.FeaturesClient;
import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerDomainView_MembersInjector implements MembersInjector<ServerDomainView> {
  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<FeaturesClient> serverFeaturesServiceProvider;

  private final Provider<HttpApi> httpApiProvider;

  /**
   * The providers are stored as given and are read only when injection runs, not at construction.
   */
  public ServerDomainView_MembersInjector(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<FeaturesClient> serverFeaturesServiceProvider,
      Provider<HttpApi> httpApiProvider) {
    this.prefsProvider = prefsProvider;
    this.serverFeaturesServiceProvider = serverFeaturesServiceProvider;
    this.httpApiProvider = httpApiProvider;
  }

  public static MembersInjector<ServerDomainView> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<FeaturesClient> serverFeaturesServiceProvider,
      Provider<HttpApi> httpApiProvider) {
    return new ServerDomainView_MembersInjector(
        prefsProvider, serverFeaturesServiceProvider, httpApiProvider);
  }

  @Override
  public void injectMembers(ServerDomainView instance) {
    // A null target fails here, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field gets its own provider call per injection, so whether views share an instance
    // depends on how each provider is scoped.
    instance.prefs = prefsProvider.get();
    instance.serverFeaturesService = serverFeaturesServiceProvider.get();
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectPrefs(ServerDomainView instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectServerFeaturesService(
      ServerDomainView instance, Provider<FeaturesClient> serverFeaturesServiceProvider) {
    instance.serverFeaturesService = serverFeaturesServiceProvider.get();
  }

  public static void injectHttpApi(ServerDomainView instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }
}
