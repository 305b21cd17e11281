/*
 * Fills the dependency fields of an OpenChatsFragment from a set of providers. The constructor and
 * the create factory only store the providers. injectMembers later calls get on each one and
 * assigns the result to the fragment, including the repository, API and tracker fields that
 * OpenChatsFragment inherits from ChatListFragment. The three static helpers each set one of the
 * fields that OpenChatsFragment declares itself.
 */
package com.renrivik.fragment;

import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.view.UndoRemoveChatHostSnackBar;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenChatsFragment_MembersInjector
    implements MembersInjector<OpenChatsFragment> {
  /**
   * Each provider field maps to exactly one fragment field in injectMembers. Whether get returns a
   * shared or a new object depends on the binding behind the provider.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<AccountFeatureManager> featureManagerProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  private final Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider;

  /**
   * Stores the providers without calling them, so nothing is created until injectMembers runs.
   */
  public OpenChatsFragment_MembersInjector(
      Provider<UserRepository> userRepositoryProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<AccountFeatureManager> featureManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider) {  
    this.userRepositoryProvider = userRepositoryProvider;
    this.httpApiProvider = httpApiProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.avatarProvider = avatarProvider;
    this.authManagerProvider = authManagerProvider;
    this.autoJoinRepositoryProvider = autoJoinRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.appStateProvider = appStateProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.perfMonitorProvider = perfMonitorProvider;
    this.undoRemoveChatHostSnackBarProvider = undoRemoveChatHostSnackBarProvider;
  }

  /**
   * Does the same as the constructor and returns the instance typed as a MembersInjector.
   */
  public static MembersInjector<OpenChatsFragment> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<AutoJoinRepository> autoJoinRepositoryProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<AccountFeatureManager> featureManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider) {  
    return new OpenChatsFragment_MembersInjector(
        userRepositoryProvider,
        httpApiProvider,
        roomRepositoryProvider,
        unreadTrackerProvider,
        avatarProvider,
        authManagerProvider,
        autoJoinRepositoryProvider,
        prefsProvider,
        appStateProvider,
        presenceTrackerProvider,
        featureManagerProvider,
        perfMonitorProvider,
        undoRemoveChatHostSnackBarProvider);
  }

  @Override
  public void injectMembers(OpenChatsFragment instance) {
    // A null fragment fails here with a clear message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get runs once per injection, in this order, so a provider that throws leaves the fields
    // after it unset.
    instance.userRepository = userRepositoryProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
    instance.prefs = prefsProvider.get();
    instance.appState = appStateProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.featureManager = featureManagerProvider.get();
    instance.perfMonitor = perfMonitorProvider.get();
    instance.undoRemoveChatHostSnackBar = undoRemoveChatHostSnackBarProvider.get();
  }

  /**
   * Sets only featureManager, without the null check that injectMembers makes.
   */
  public static void injectFeatureManager(
      OpenChatsFragment instance, Provider<AccountFeatureManager> featureManagerProvider) {
    instance.featureManager = featureManagerProvider.get();
  }

  /**
   * Like injectFeatureManager, sets only perfMonitor from a fresh get call.
   */
  public static void injectPerfMonitor(
      OpenChatsFragment instance, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    instance.perfMonitor = perfMonitorProvider.get();
  }

  /**
   * Sets only the snack bar field; OpenChatsFragment anchors it in onActivityCreated, so it must
   * be set before then.
   */
  public static void injectUndoRemoveChatHostSnackBar(
      OpenChatsFragment instance,
      Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider) {
    instance.undoRemoveChatHostSnackBar = undoRemoveChatHostSnackBarProvider.get();
  }
}
