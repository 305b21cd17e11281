package com.renrivik.services;

import android.app.NotificationManager;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.WearableHttpUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationHandlerService_MembersInjector implements MembersInjector<NotificationHandlerService> {
  private final Provider<UnreadTracker> unreadTrackerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<NotificationManager> notificationManagerProvider;
  private final Provider<WearableHttpUtils> wearableHttpUtilsProvider;

  public NotificationHandlerService_MembersInjector(
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<NotificationManager> notificationManagerProvider,
      Provider<WearableHttpUtils> wearableHttpUtilsProvider) {
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.prefsProvider = prefsProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.wearableHttpUtilsProvider = wearableHttpUtilsProvider;
  }

  public static MembersInjector<NotificationHandlerService> create(
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<NotificationManager> notificationManagerProvider,
      Provider<WearableHttpUtils> wearableHttpUtilsProvider) {
    return new NotificationHandlerService_MembersInjector(
        unreadTrackerProvider,
        prefsProvider,
        notificationManagerProvider,
        wearableHttpUtilsProvider);
  }

  @Override
  public void injectMembers(NotificationHandlerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((NotificationHandlerService) instance).unreadTracker = unreadTrackerProvider.get();
    ((NotificationHandlerService) instance).prefs = prefsProvider.get();
    ((NotificationHandlerService) instance).notificationManager = notificationManagerProvider.get();
    ((NotificationHandlerService) instance).wearableHttpUtils = wearableHttpUtilsProvider.get();
  }
  
  public static void injectUnreadTracker(NotificationHandlerService instance,
      Provider<UnreadTracker> unreadTrackerProvider) {
    ((NotificationHandlerService) instance).unreadTracker = unreadTrackerProvider.get();
  }
  
  public static void injectPrefs(NotificationHandlerService instance,
      Provider<RenriVikPrefs> prefsProvider) {
    ((NotificationHandlerService) instance).prefs = prefsProvider.get();
  }
  
  public static void injectNotificationManager(NotificationHandlerService instance,
      Provider<NotificationManager> notificationManagerProvider) {
    ((NotificationHandlerService) instance).notificationManager = notificationManagerProvider.get();
  }
  
  public static void injectWearableHttpUtils(NotificationHandlerService instance,
      Provider<WearableHttpUtils> wearableHttpUtilsProvider) {
    ((NotificationHandlerService) instance).wearableHttpUtils = wearableHttpUtilsProvider.get();
  }
}
