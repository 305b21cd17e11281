/*
 * Supplies PresenceFilterManager instances through dagger's Factory interface. It holds one
 * javax.inject Provider per constructor argument, and on each get it reads every provider and
 * calls the constructor in parameter order. Each get builds a new manager, and because the
 * constructor registers with the event bus, every instance built this way receives events.
 */
package com.renrivik.services;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.ThreadHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Field order matches the constructor's parameter order, which get relies on when it passes the
 * values through.
 */
public final class PresenceFilterManager_Factory implements Factory<PresenceFilterManager> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PresenceRequestor> presenceRequestorProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<PresenceTracker> presenceTrackerProvider;

  public PresenceFilterManager_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<PresenceRequestor> presenceRequestorProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {  
    this.appProvider = appProvider;
    this.presenceRequestorProvider = presenceRequestorProvider;
    this.threadHelperProvider = threadHelperProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  /**
   * Providers are read at call time, not when the factory is built, so each argument is whatever
   * its provider supplies at that moment.
   */
  @Override
  public PresenceFilterManager get() {    return new PresenceFilterManager(
      appProvider.get(), presenceRequestorProvider.get(), threadHelperProvider.get(), roomRepositoryProvider.get(), userRepositoryProvider.get(), presenceTrackerProvider.get());
  }

  /**
   * Static entry point that simply wraps the constructor with the same six providers.
   */
  public static Factory<PresenceFilterManager> create(
      Provider<RenriVikApplication> appProvider,
      Provider<PresenceRequestor> presenceRequestorProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {  
    return new PresenceFilterManager_Factory(appProvider, presenceRequestorProvider, threadHelperProvider, roomRepositoryProvider, userRepositoryProvider, presenceTrackerProvider);
  }
}
