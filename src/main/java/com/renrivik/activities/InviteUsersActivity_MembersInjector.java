package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the four fields declared on BaseSignedInActivity and the seven declared on
 * InviteUsersActivity.
 */
public final class InviteUsersActivity_MembersInjector implements MembersInjector<InviteUsersActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AvatarProvider> avatarProviderProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  public InviteUsersActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AvatarProvider> avatarProviderProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.autoJoinRepositoryProvider = autoJoinRepositoryProvider;
    this.appStateProvider = appStateProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.avatarProviderProvider = avatarProviderProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  public static MembersInjector<InviteUsersActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AvatarProvider> avatarProviderProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    return new InviteUsersActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        roomRepositoryProvider,
        userRepositoryProvider,
        autoJoinRepositoryProvider,
        appStateProvider,
        sessionManagerProvider,
        avatarProviderProvider,
        presenceTrackerProvider);
  }

  @Override
  public void injectMembers(InviteUsersActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
    instance.appState = appStateProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.avatarProvider = avatarProviderProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectRoomRepository(
      InviteUsersActivity instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUserRepository(
      InviteUsersActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAutoJoinRepository(
      InviteUsersActivity instance, Provider<AutoJoinRepository> autoJoinRepositoryProvider) {
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
  }

  public static void injectAppState(
      InviteUsersActivity instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectSessionManager(
      InviteUsersActivity instance, Provider<SessionManager> sessionManagerProvider) {
    instance.sessionManager = sessionManagerProvider.get();
  }

  public static void injectAvatarProvider(
      InviteUsersActivity instance, Provider<AvatarProvider> avatarProviderProvider) {
    instance.avatarProvider = avatarProviderProvider.get();
  }

  public static void injectPresenceTracker(
      InviteUsersActivity instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
