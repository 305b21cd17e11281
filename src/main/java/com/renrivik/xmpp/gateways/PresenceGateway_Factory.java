/*
 * Builds PresenceGateway instances for Dagger from six providers, one per constructor argument.
 * Each get() call asks every provider for a value and constructs a new gateway from them.
 */
package com.renrivik.xmpp.gateways;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.PresenceTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps the providers rather than their values, so dependencies are resolved lazily on each get().
 */
public final class PresenceGateway_Factory implements Factory<PresenceGateway> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  public PresenceGateway_Factory(Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    this.appProvider = appProvider;
    this.prefsProvider = prefsProvider;
    this.userRepoProvider = userRepoProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.perfMonitorProvider = perfMonitorProvider;
  }

  @Override
  public PresenceGateway get() {
    // Each call creates a separate PresenceGateway. Because the constructor registers with the
    // event bus, every call adds another registered instance.
    return new PresenceGateway(appProvider.get(), prefsProvider.get(), userRepoProvider.get(), roomRepositoryProvider.get(), presenceTrackerProvider.get(), perfMonitorProvider.get());
  }

  /**
   * Static entry point that wraps the given providers in a new factory, with arguments in the same
   * order as the constructor.
   */
  public static Factory<PresenceGateway> create(Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    return new PresenceGateway_Factory(appProvider, prefsProvider, userRepoProvider, roomRepositoryProvider, presenceTrackerProvider, perfMonitorProvider);
  }
}
