/*
 * Assigns every injectable field of a ChatFragment, including fields declared in its superclasses,
 * from one provider per field. ChatFragment calls inject on the application component in onCreate,
 * and these fields stay null until then. injectMembers rejects a null instance and then fills all
 * eight fields in a fixed order. The two static helpers set only appStateManager or
 * repositoryManager.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.UnreadTracker;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RenriVikXmppService> xmppApiProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  private final Provider<RepositoryManager> repositoryManagerProvider;

  /**
   * The injector keeps providers rather than values, so each object is fetched at injection time,
   * not when the injector is built.
   */
  public ChatFragment_MembersInjector(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider,
      Provider<AppStateManager> appStateManagerProvider,
      Provider<RepositoryManager> repositoryManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.httpApiProvider = httpApiProvider;
    this.xmppApiProvider = xmppApiProvider;
    this.appStateManagerProvider = appStateManagerProvider;
    this.repositoryManagerProvider = repositoryManagerProvider;
  }

  /**
   * This factory does the same as the constructor, with the providers in the same order.
   */
  public static MembersInjector<ChatFragment> create(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider,
      Provider<AppStateManager> appStateManagerProvider,
      Provider<RepositoryManager> repositoryManagerProvider) {
    return new ChatFragment_MembersInjector(
        applicationProvider,
        userRepositoryProvider,
        roomRepositoryProvider,
        unreadTrackerProvider,
        httpApiProvider,
        xmppApiProvider,
        appStateManagerProvider,
        repositoryManagerProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {
    // A null instance throws before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a provider throws partway through, the fields assigned before it stay set and the rest
    // stay null.
    instance.application = applicationProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.xmppApi = xmppApiProvider.get();
    instance.appStateManager = appStateManagerProvider.get();
    instance.repositoryManager = repositoryManagerProvider.get();
  }

  /**
   * These helpers have no null check, so a null instance fails on the assignment itself.
   */
  public static void injectAppStateManager(
      ChatFragment instance, Provider<AppStateManager> appStateManagerProvider) {
    instance.appStateManager = appStateManagerProvider.get();
  }

  public static void injectRepositoryManager(
      ChatFragment instance, Provider<RepositoryManager> repositoryManagerProvider) {
    instance.repositoryManager = repositoryManagerProvider.get();
  }
}
