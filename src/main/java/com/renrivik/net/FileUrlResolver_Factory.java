/*
 * Dependency-injection factory that holds providers for the four collaborators of FileUrlResolver
 * and passes their current values to its constructor in the same order.
 */
package com.renrivik.net;

import com.renrivik.FeatureManager;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileUrlResolver_Factory implements Factory<FileUrlResolver> {
  private final Provider<FeatureManager> featuresProvider;
  private final Provider<HttpApi> apiProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;

  public FileUrlResolver_Factory(Provider<FeatureManager> featuresProvider,
      Provider<HttpApi> apiProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    this.featuresProvider = featuresProvider;
    this.apiProvider = apiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public FileUrlResolver get() {
    return new FileUrlResolver(featuresProvider.get(), apiProvider.get(), sessionManagerProvider.get(), prefsProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, returned under the Factory interface type.
   */
  public static Factory<FileUrlResolver> create(Provider<FeatureManager> featuresProvider,
      Provider<HttpApi> apiProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    return new FileUrlResolver_Factory(featuresProvider, apiProvider, sessionManagerProvider, prefsProvider);
  }
}
