package com.renrivik.services;

import android.app.NotificationManager;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.WearableHttpUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationRoutingService_MembersInjector implements MembersInjector<NotificationRoutingService> {
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<NotificationManager> notifManagerProvider;
  private final Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider;
  private final Provider<WearableHttpUtils> wearableHttpUtilsProvider;

  public NotificationRoutingService_MembersInjector(
      Provider<AppStateManager> appStateProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<NotificationManager> notifManagerProvider,
      Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider,
      Provider<WearableHttpUtils> wearableHttpUtilsProvider) {
    this.appStateProvider = appStateProvider;
    this.prefsProvider = prefsProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.notifManagerProvider = notifManagerProvider;
    this.renriVikNotificationManagerProvider = renriVikNotificationManagerProvider;
    this.wearableHttpUtilsProvider = wearableHttpUtilsProvider;
  }

  public static MembersInjector<NotificationRoutingService> create(
      Provider<AppStateManager> appStateProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<NotificationManager> notifManagerProvider,
      Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider,
      Provider<WearableHttpUtils> wearableHttpUtilsProvider) {
    return new NotificationRoutingService_MembersInjector(
        appStateProvider,
        prefsProvider,
        userRepositoryProvider,
        roomRepositoryProvider,
        notifManagerProvider,
        renriVikNotificationManagerProvider,
        wearableHttpUtilsProvider);
  }

  @Override
  public void injectMembers(NotificationRoutingService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((NotificationRoutingService) instance).appState = appStateProvider.get();
    ((NotificationRoutingService) instance).prefs = prefsProvider.get();
    ((NotificationRoutingService) instance).userRepository = userRepositoryProvider.get();
    ((NotificationRoutingService) instance).roomRepository = roomRepositoryProvider.get();
    ((NotificationRoutingService) instance).notifManager = notifManagerProvider.get();
    ((NotificationRoutingService) instance).renriVikNotificationManager = renriVikNotificationManagerProvider.get();
    ((NotificationRoutingService) instance).wearableHttpUtils = wearableHttpUtilsProvider.get();
  }
  
  public static void injectAppState(NotificationRoutingService instance,
      Provider<AppStateManager> appStateProvider) {
    ((NotificationRoutingService) instance).appState = appStateProvider.get();
  }
  
  public static void injectPrefs(NotificationRoutingService instance,
      Provider<RenriVikPrefs> prefsProvider) {
    ((NotificationRoutingService) instance).prefs = prefsProvider.get();
  }
  
  public static void injectUserRepository(NotificationRoutingService instance,
      Provider<UserRepository> userRepositoryProvider) {
    ((NotificationRoutingService) instance).userRepository = userRepositoryProvider.get();
  }
  
  public static void injectRoomRepository(NotificationRoutingService instance,
      Provider<RoomRepository> roomRepositoryProvider) {
    ((NotificationRoutingService) instance).roomRepository = roomRepositoryProvider.get();
  }
  
  public static void injectNotifManager(NotificationRoutingService instance,
      Provider<NotificationManager> notifManagerProvider) {
    ((NotificationRoutingService) instance).notifManager = notifManagerProvider.get();
  }
  
  public static void injectRenriVikNotificationManager(NotificationRoutingService instance,
      Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider) {
    ((NotificationRoutingService) instance).renriVikNotificationManager = renriVikNotificationManagerProvider.get();
  }
  
  public static void injectWearableHttpUtils(NotificationRoutingService instance,
      Provider<WearableHttpUtils> wearableHttpUtilsProvider) {
    ((NotificationRoutingService) instance).wearableHttpUtils = wearableHttpUtilsProvider.get();
  }
}
