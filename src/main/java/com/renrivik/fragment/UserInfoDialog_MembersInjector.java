/*
 * Dagger members injector that fills five fields of UserInfoDialog: user repository, avatar
 * provider, presence tracker, the XMPP service as api, and app state manager. The providers are
 * captured once, through the constructor or the create factory. Each injectMembers call asks every
 * provider for a value again. The static inject methods each set one field from a provider the
 * caller passes in, for code that injects fields one at a time.
 */
package com.renrivik.fragment;

import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInfoDialog_MembersInjector implements MembersInjector<UserInfoDialog> {
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<AvatarProvider> avatarProvider;
  private final Provider<PresenceTracker> presenceTrackerProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<AppStateManager> appStateManagerProvider;

  public UserInfoDialog_MembersInjector(Provider<UserRepository> userRepositoryProvider,
      Provider<AvatarProvider> avatarProvider, Provider<PresenceTracker> presenceTrackerProvider,
      Provider<RenriVikXmppService> apiProvider, 
      Provider<AppStateManager> appStateManagerProvider) {  
    this.userRepositoryProvider = userRepositoryProvider;
    this.avatarProvider = avatarProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.apiProvider = apiProvider;
    this.appStateManagerProvider = appStateManagerProvider;
  }

  public static MembersInjector<UserInfoDialog> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    return new UserInfoDialog_MembersInjector(
        userRepositoryProvider, avatarProvider, presenceTrackerProvider, apiProvider, appStateManagerProvider);
  }

  @Override
  public void injectMembers(UserInfoDialog instance) {
    // A null target is rejected with NullPointerException before any provider's get() is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so UserInfoDialog must keep them non-private; this order
    // only decides the order of the provider get() calls.
    instance.userRepository = userRepositoryProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.api = apiProvider.get();
    instance.appStateManager = appStateManagerProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do not check the instance for null, so a null
   * instance fails at the field assignment instead.
   */
  public static void injectUserRepository(UserInfoDialog instance,
      Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAvatarProvider(UserInfoDialog instance,
      Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  public static void injectPresenceTracker(UserInfoDialog instance,
      Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectApi(UserInfoDialog instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectAppStateManager(UserInfoDialog instance, Provider<AppStateManager> appStateManagerProvider) {
    instance.appStateManager = appStateManagerProvider.get();
  }
}
