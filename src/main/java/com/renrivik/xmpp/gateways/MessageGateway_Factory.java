/*
 * Dagger factory for MessageGateway that holds one provider per dependency. On each get call it
 * asks every provider for a value and passes all nine to a new MessageGateway. Nothing is cached
 * here, so every get returns a fresh gateway. Whether the dependencies themselves are shared
 * depends on the providers supplied. create is a static shorthand for the constructor.
 */
package com.renrivik.xmpp.gateways;

import com.renrivik.RenriVikApplication;
import com.renrivik.StringResolver;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.readstate.ReadStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageGateway_Factory implements Factory<MessageGateway> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<StringResolver> stringResProvider;
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<UnreadTracker> unreadTrackerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ReadStateManager> readStateManagerProvider;

  /**
   * Providers are only stored here; none is queried until get is called, so building the factory
   * creates no dependency.
   */
  public MessageGateway_Factory(Provider<RenriVikApplication> appProvider,
      Provider<StringResolver> stringResProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ReadStateManager> readStateManagerProvider) {
    this.appProvider = appProvider;
    this.stringResProvider = stringResProvider;
    this.appStateProvider = appStateProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.prefsProvider = prefsProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.readStateManagerProvider = readStateManagerProvider;
  }

  @Override
  public MessageGateway get() {
    // Each provider is called once, left to right in field order. Any change to MessageGateway's
    // constructor needs matching changes to the fields, both parameter lists and this call.
    return new MessageGateway(appProvider.get(), stringResProvider.get(), appStateProvider.get(), roomRepositoryProvider.get(), userRepositoryProvider.get(), unreadTrackerProvider.get(), prefsProvider.get(), sessionManagerProvider.get(), readStateManagerProvider.get());
  }

  /**
   * Returns the factory typed as the Factory interface, so callers depend only on get.
   */
  public static Factory<MessageGateway> create(Provider<RenriVikApplication> appProvider,
      Provider<StringResolver> stringResProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ReadStateManager> readStateManagerProvider) {
    return new MessageGateway_Factory(appProvider, stringResProvider, appStateProvider, roomRepositoryProvider, userRepositoryProvider, unreadTrackerProvider, prefsProvider, sessionManagerProvider, readStateManagerProvider);
  }
}
