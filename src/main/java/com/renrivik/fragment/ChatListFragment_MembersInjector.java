/*
 * Fills the ten dependency fields of a ChatListFragment from Dagger providers. The constructor, or
 * the create factory that wraps it, keeps one Provider per field. injectMembers then rejects a
 * null fragment and writes every field from its provider's get(), in the same fixed order as the
 * parameters. The static inject methods each write one field from a provider the caller passes.
 * The injector holds no state beyond its final providers, so one instance can serve many
 * fragments.
 */
package com.renrivik.fragment;

import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the ten fields declared on ChatListFragment. OpenChatsFragment's injector writes the same
 * fields first, in this order.
 */
public final class ChatListFragment_MembersInjector implements MembersInjector<ChatListFragment> {
  /**
   * These ten providers are fixed at construction and never replaced. Their order matches the
   * constructor, create and injectMembers, so a field that is added or moved must be changed in
   * all three.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<AvatarProvider> avatarProviderProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  /**
   * Takes one provider per field, in declaration order. Nothing is called on the providers here,
   * so a binding is resolved only when injectMembers or a static inject method calls get().
   */
  public ChatListFragment_MembersInjector(
      Provider<UserRepository> userRepositoryProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<AvatarProvider> avatarProviderProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.httpApiProvider = httpApiProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.avatarProviderProvider = avatarProviderProvider;
    this.authManagerProvider = authManagerProvider;
    this.autoJoinRepositoryProvider = autoJoinRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.appStateProvider = appStateProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  /**
   * Takes the same parameters in the same order as the constructor, and returns the result typed
   * as the MembersInjector interface.
   */
  public static MembersInjector<ChatListFragment> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<AvatarProvider> avatarProviderProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    return new ChatListFragment_MembersInjector(
        userRepositoryProvider,
        httpApiProvider,
        roomRepositoryProvider,
        unreadTrackerProvider,
        avatarProviderProvider,
        authManagerProvider,
        autoJoinRepositoryProvider,
        prefsProvider,
        appStateProvider,
        presenceTrackerProvider);
  }

  @Override
  public void injectMembers(ChatListFragment instance) {
    // A null fragment fails here, with a message, before any provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() runs again on every injection, so whether two fragments share an instance depends
    // on the provider's scope. If a provider throws, the sequence stops and the fields after it
    // stay unset.
    instance.userRepository = userRepositoryProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.avatarProvider = avatarProviderProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
    instance.prefs = prefsProvider.get();
    instance.appState = appStateProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  /**
   * Writes only userRepository. Unlike injectMembers it does no null check, so a null instance
   * fails with a NullPointerException at the field write.
   */
  public static void injectUserRepository(
      ChatListFragment instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectHttpApi(
      ChatListFragment instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectRoomRepository(
      ChatListFragment instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUnreadTracker(
      ChatListFragment instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectAvatarProvider(
      ChatListFragment instance, Provider<AvatarProvider> avatarProviderProvider) {
    instance.avatarProvider = avatarProviderProvider.get();
  }

  /**
   * Like the other single-field writers, it makes one get() call and touches nothing else on the
   * instance.
   */
  public static void injectAuthManager(
      ChatListFragment instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectAutoJoinRepository(
      ChatListFragment instance, Provider<AutoJoinRepository> autoJoinRepositoryProvider) {
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
  }

  public static void injectPrefs(
      ChatListFragment instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAppState(
      ChatListFragment instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  /**
   * The last single-field writer, with the same pattern: one provider call and one assignment,
   * with no null check on the instance.
   */
  public static void injectPresenceTracker(
      ChatListFragment instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
