/*
 * Dagger members injector for SearchActivity that holds one Provider for each of its ten injected
 * fields. injectMembers checks the instance for null, then fills the inherited
 * notificationManager, app, perfAnalyticsManager and analytics before the six fields of
 * SearchActivity itself. It calls get on each provider once per injection. The static inject
 * methods cover only the six SearchActivity fields; the inherited four are set only through
 * injectMembers. Fields are assigned directly, so they must stay visible from this package.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the four fields declared on BaseSignedInActivity and the six declared on
 * SearchActivity.
 */
public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;

  private final Provider<AvatarProvider> avatarProviderProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  /**
   * Only stores the providers; nothing is requested from them until injectMembers runs.
   */
  public SearchActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<AvatarProvider> avatarProviderProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.autoJoinRepositoryProvider = autoJoinRepositoryProvider;
    this.avatarProviderProvider = avatarProviderProvider;
    this.appStateProvider = appStateProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  /**
   * Static factory with the same ten parameters in the same order as the constructor, to which it
   * passes them unchanged.
   */
  public static MembersInjector<SearchActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<AvatarProvider> avatarProviderProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    return new SearchActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        roomRepositoryProvider,
        userRepositoryProvider,
        autoJoinRepositoryProvider,
        avatarProviderProvider,
        appStateProvider,
        presenceTrackerProvider);
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    // Rejects a null target before any provider is called, so no provider work is done for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment follows the provider list, so if a get call throws, every field after it stays
    // unset.
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    // From here on, the repositories, avatar provider, app state and presence tracker are read by
    // SearchActivity.onCreate, which calls inject before using them.
    instance.roomRepository = roomRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
    instance.avatarProvider = avatarProviderProvider.get();
    instance.appState = appStateProvider.get();
    // presenceTracker is the last field set; SearchActivity passes it unchanged to the search view
    // together with the three repository streams.
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  /**
   * Each static helper replaces one field with a fresh get from the provider passed in and leaves
   * the other fields as they are.
   */
  public static void injectRoomRepository(
      SearchActivity instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUserRepository(
      SearchActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAutoJoinRepository(
      SearchActivity instance, Provider<AutoJoinRepository> autoJoinRepositoryProvider) {
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
  }

  public static void injectAvatarProvider(
      SearchActivity instance, Provider<AvatarProvider> avatarProviderProvider) {
    instance.avatarProvider = avatarProviderProvider.get();
  }

  public static void injectAppState(
      SearchActivity instance, Provider<AppStateManager> appStateProvider) {
    // The field here is appState while the provider parameter is appStateProvider; the helper's
    // name follows the field name.
    instance.appState = appStateProvider.get();
  }

  public static void injectPresenceTracker(
      SearchActivity instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
