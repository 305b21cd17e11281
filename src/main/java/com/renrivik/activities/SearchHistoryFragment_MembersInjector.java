/*
 * Fills SearchHistoryFragment's four injected fields from providers held since construction.
 * injectMembers sets all four at once and throws NullPointerException for a null target, while
 * each static inject method sets one field from a provider passed in. Every injection calls get on
 * the provider, so whether instances are shared is up to the provider. The target fields are
 * package-private, which lets this class, in the same package, assign them directly.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchHistoryFragment_MembersInjector implements MembersInjector<SearchHistoryFragment> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  public SearchHistoryFragment_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AuthenticationManager> authManagerProvider) {
    this.appProvider = appProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.authManagerProvider = authManagerProvider;
  }

  /**
   * Static factory with the same effect as the constructor, returned as the MembersInjector
   * interface.
   */
  public static MembersInjector<SearchHistoryFragment> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AuthenticationManager> authManagerProvider) {
    return new SearchHistoryFragment_MembersInjector(
        appProvider, roomRepositoryProvider, userRepositoryProvider, authManagerProvider);
  }

  @Override
  public void injectMembers(SearchHistoryFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field is read from its own provider; no assignment depends on another.
    instance.app = appProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.authManager = authManagerProvider.get();
  }

  public static void injectApp(
      SearchHistoryFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectRoomRepository(
      SearchHistoryFragment instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUserRepository(
      SearchHistoryFragment instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAuthManager(
      SearchHistoryFragment instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
