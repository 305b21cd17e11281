/*
 * Builds RenriVikXmppService instances for dependency injection. Either create() or the
 * constructor captures eleven providers, and each get() pulls a value from every one of them and
 * hands those values to the service constructor. Adding or removing a service dependency means
 * changing the constructor, create() and get() together.
 */
package com.renrivik.xmpp;

import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ThreadHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for RenriVikXmppService. It holds one provider per constructor argument and
 * resolves none of them until get() is called.
 */
public final class RenriVikXmppService_Factory implements Factory<RenriVikXmppService> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<HttpApi> httpProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<EmoticonRepository> emoticonRepositoryProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<FeatureManager> featureManagerProvider;

  /**
   * Stores the providers without checking them; a null provider fails with a NullPointerException
   * only when get() calls it.
   */
  public RenriVikXmppService_Factory(Provider<RenriVikApplication> appProvider,
      Provider<HttpApi> httpProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EmoticonRepository> emoticonRepositoryProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider, Provider<RenriVikPrefs> prefsProvider,
      Provider<FeatureManager> featureManagerProvider) {  
    this.appProvider = appProvider;
    this.httpProvider = httpProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.threadHelperProvider = threadHelperProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.emoticonRepositoryProvider = emoticonRepositoryProvider;
    this.authManagerProvider = authManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.perfMonitorProvider = perfMonitorProvider;
    this.prefsProvider = prefsProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  /**
   * Every call asks each of the eleven providers once and builds a new service. Whether instances
   * are shared is decided by whatever wraps this factory, not here. The arguments are passed in
   * the same order the RenriVikXmppService constructor declares them, so any change to that
   * constructor must be reflected here.
   */
  @Override public RenriVikXmppService get() {  
    return new RenriVikXmppService(appProvider.get(), httpProvider.get(), userRepositoryProvider.get(), threadHelperProvider.get(), roomRepositoryProvider.get(), emoticonRepositoryProvider.get(), authManagerProvider.get(), sessionManagerProvider.get(), perfMonitorProvider.get(), prefsProvider.get(), featureManagerProvider.get());
  }

  /**
   * Static entry that returns the same factory as the constructor, typed as the Factory interface
   * so callers depend only on get().
   */
  public static Factory<RenriVikXmppService> create(Provider<RenriVikApplication> appProvider,
      Provider<HttpApi> httpProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EmoticonRepository> emoticonRepositoryProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider, Provider<RenriVikPrefs> prefsProvider,
      Provider<FeatureManager> featureManagerProvider) {  
    return new RenriVikXmppService_Factory(appProvider, httpProvider, userRepositoryProvider, threadHelperProvider, roomRepositoryProvider, emoticonRepositoryProvider, authManagerProvider, sessionManagerProvider, perfMonitorProvider, prefsProvider, featureManagerProvider);
  }
}
