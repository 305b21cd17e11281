/*
 * Fills RoomInfoView's six @Inject fields from providers, either all at once through injectMembers
 * or one field at a time through the static inject methods. The constructor and create only store
 * the providers, and get is called when injection happens, so each injection asks the providers
 * again. The view's comparator is not one of these fields; the view builds it after injection.
 */
package com.renrivik.controls;

import com.renrivik.api.HttpApi;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomInfoView_MembersInjector implements MembersInjector<RoomInfoView> {
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<AvatarProvider> avatarProvider;
  private final Provider<PresenceTracker> presenceTrackerProvider;
  private final Provider<UnreadTracker> unreadTrackerProvider;
  private final Provider<UserRepository> userRepoProvider;
  private final Provider<HttpApi> httpApiProvider;

  /**
   * Stores the providers without calling any of them.
   */
  public RoomInfoView_MembersInjector(Provider<AppStateManager> appStateProvider,
      Provider<AvatarProvider> avatarProvider, Provider<PresenceTracker> presenceTrackerProvider,
      Provider<UnreadTracker> unreadTrackerProvider, Provider<UserRepository> userRepoProvider,
      Provider<HttpApi> httpApiProvider) {
    this.appStateProvider = appStateProvider;
    this.avatarProvider = avatarProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.userRepoProvider = userRepoProvider;
    this.httpApiProvider = httpApiProvider;
  }

  /**
   * Static factory that does exactly what the constructor does.
   */
  public static MembersInjector<RoomInfoView> create(Provider<AppStateManager> appStateProvider,
      Provider<AvatarProvider> avatarProvider, Provider<PresenceTracker> presenceTrackerProvider,
      Provider<UnreadTracker> unreadTrackerProvider, Provider<UserRepository> userRepoProvider,
      Provider<HttpApi> httpApiProvider) {
    return new RoomInfoView_MembersInjector(appStateProvider, avatarProvider, presenceTrackerProvider, unreadTrackerProvider, userRepoProvider, httpApiProvider);
  }

  /**
   * Rejects a null view with NullPointerException before any provider is called; after that each
   * field gets one get call from its provider.
   */
  @Override
  public void injectMembers(RoomInfoView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appState = appStateProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.httpApi = httpApiProvider.get();
  }

  /**
   * Sets only the app state field, from the provider passed in rather than the stored one; the
   * other static methods follow the same pattern for their own fields.
   */
  public static void injectAppState(RoomInfoView instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectAvatarProvider(RoomInfoView instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  public static void injectPresenceTracker(RoomInfoView instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectUnreadTracker(RoomInfoView instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectUserRepo(RoomInfoView instance, Provider<UserRepository> userRepoProvider) {
    instance.userRepo = userRepoProvider.get();
  }

  public static void injectHttpApi(RoomInfoView instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }
}
