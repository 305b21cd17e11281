/*
 * Sets the injected fields of a BaseChatFragment from one javax.inject Provider per dependency.
 * The constructor and create only store the six providers. injectMembers then calls get on each
 * provider and assigns the result, including the application field that BaseChatFragment inherits.
 * The static inject methods each set a single field from a given provider.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.UnreadTracker;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseChatFragment_MembersInjector implements MembersInjector<BaseChatFragment> {
  /**
   * One provider per injected field, queried only when a fragment is injected.
   */
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RenriVikXmppService> xmppApiProvider;

  public BaseChatFragment_MembersInjector(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider) {  
    this.applicationProvider = applicationProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.httpApiProvider = httpApiProvider;
    this.xmppApiProvider = xmppApiProvider;
  }

  /**
   * Same as the constructor, typed as the MembersInjector interface.
   */
  public static MembersInjector<BaseChatFragment> create(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider) {  
    return new BaseChatFragment_MembersInjector(
        applicationProvider, userRepositoryProvider, roomRepositoryProvider, unreadTrackerProvider, httpApiProvider, xmppApiProvider);
  }

  /**
   * Rejects a null fragment with a NullPointerException before any provider is queried. Each call
   * fetches values from the providers again, so whether instances are shared depends on how each
   * provider is scoped.
   */
  @Override
  public void injectMembers(BaseChatFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The application field is declared outside BaseChatFragment and is set here along with the
    // fragment's own fields.
    instance.application = applicationProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.xmppApi = xmppApiProvider.get();
  }

  /**
   * Assigns one field from the given provider and leaves the other fields untouched.
   */
  public static void injectUserRepository(BaseChatFragment instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectRoomRepository(BaseChatFragment instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUnreadTracker(BaseChatFragment instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectHttpApi(BaseChatFragment instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectXmppApi(BaseChatFragment instance, Provider<RenriVikXmppService> xmppApiProvider) {
    instance.xmppApi = xmppApiProvider.get();
  }
}
