/*
 * Fills UserInfoView's six @Inject fields, with one Provider for each field. create and the
 * constructor only store the providers. injectMembers takes a value from every provider when it is
 * called and writes it into the matching field, and it rejects a null target with
 * NullPointerException. The static inject methods each set a single field from the provider they
 * are given. Because those fields are package-private, this class lives in UserInfoView's package.
 */
package com.renrivik.controls;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInfoView_MembersInjector implements MembersInjector<UserInfoView> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<AvatarProvider> avatarProvider;
  private final Provider<PresenceTracker> presenceTrackerProvider;
  private final Provider<UserRepository> userRepositoryProvider;

  public UserInfoView_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.appProvider = appProvider;
    this.apiProvider = apiProvider;
    this.threadHelperProvider = threadHelperProvider;
    this.avatarProvider = avatarProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Static factory equivalent to calling the constructor with the same six providers.
   */
  public static MembersInjector<UserInfoView> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new UserInfoView_MembersInjector(
        appProvider,
        apiProvider,
        threadHelperProvider,
        avatarProvider,
        presenceTrackerProvider,
        userRepositoryProvider);
  }

  @Override
  public void injectMembers(UserInfoView instance) {
    // The check runs before any provider is queried, so a null target causes no provider calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are asked for values on each call, so whether two views share an instance depends
    // on each provider's scope.
    instance.app = appProvider.get();
    instance.api = apiProvider.get();
    instance.threadHelper = threadHelperProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }

  /**
   * Sets only the app field, leaving the other injected fields untouched.
   */
  public static void injectApp(UserInfoView instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectApi(UserInfoView instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectThreadHelper(
      UserInfoView instance, Provider<ThreadHelper> threadHelperProvider) {
    instance.threadHelper = threadHelperProvider.get();
  }

  public static void injectAvatarProvider(
      UserInfoView instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  public static void injectPresenceTracker(
      UserInfoView instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectUserRepository(
      UserInfoView instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }
}
